package msh.app.lib.external;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import msh.app.lib.ComparisonType;
import msh.app.lib.helpers.CommonHelper;

/**
 * Compares a script's exit code with the configured codes, a comma-separated list such as "0,2".
 * Equal and not equal take a list; the ordering comparisons take a single code.
 */
@UtilityClass
public class ExitCodeMatcher {

  /**
   * @return Optional&lt;String&gt; What is wrong with the configuration, if anything.
   */
  public static Optional<String> problem(ComparisonType comparison, String codes) {

    if (comparison == null) {
      return Optional.of("no comparison is set");
    }
    List<Integer> values;
    try {
      values = parse(codes);
    } catch (NumberFormatException ex) {
      return Optional.of("'%s' is not a list of numbers".formatted(codes));
    }
    if (values.isEmpty()) {
      return Optional.of("no exit code is set");
    }
    if (values.size() > 1 && comparison != ComparisonType.EQ && comparison != ComparisonType.NE) {
      return Optional.of("'%s' takes a single exit code".formatted(comparison.toStringFull()));
    }
    return Optional.empty();

  }

  /**
   * @return boolean <code>True</code> if the exit code compares true; the configuration must have no
   *         problem.
   */
  public static boolean matches(ComparisonType comparison, String codes, int exitCode) {

    List<Integer> values = parse(codes);
    return switch (comparison) {
      case EQ -> values.contains(exitCode);
      case NE -> !values.contains(exitCode);
      default -> CommonHelper.checkLhsAndRhsByComparisonType(exitCode, values.getFirst(), comparison);
    };

  }

  private static List<Integer> parse(String codes) {

    List<Integer> values = new ArrayList<>();
    for (String code : String.valueOf(codes == null ? "" : codes).split(",")) {
      if (!code.isBlank()) {
        values.add(Integer.parseInt(code.trim()));
      }
    }
    return values;

  }

}
