package msh.app.lib.external;

import java.util.Optional;

import lombok.experimental.UtilityClass;

import msh.lib.base.iface.IContext;

/**
 * Tells the name by which the result of an external script can be used in rule conditions and actions, for
 * instance in a variable condition like {@code script_exit_code:"my-script" >= 0}. The value is taken from
 * a script (or a script action) that is given a name.
 *
 * A script that has not been run by the time the variable is resolved, yields an empty text.
 */
@UtilityClass
public class ScriptVariables {

  /**
   * The text printed out by the script.
   */
  public static final String OUTPUT = "script_output";

  /**
   * The exit code of the script.
   */
  public static final String EXIT_CODE = "script_exit_code";

  /**
   * @param context The context of the message being processed.
   * @param variable The name of the variable, for instance <code>script_exit_code:"my-script"</code>.
   * @return Optional&lt;String&gt; If the name is the name of a script variable, the value of it. Empty if
   *         the name is not a script variable at all, so that other kinds of variables can still be
   *         resolved.
   */
  public static Optional<String> resolve(IContext context, String variable) {

    // Without a colon this is not a script variable. Empty lets other kinds of variables be
    // resolved.
    int separator = variable.indexOf(':');
    if (separator < 0) {
      return Optional.empty();
    }

    // The kind is trimmed and compared ignoring case, so " Script_Exit_Code :x" is accepted.
    String kind = variable.substring(0, separator).trim();
    if (!OUTPUT.equalsIgnoreCase(kind) && !EXIT_CODE.equalsIgnoreCase(kind)) {
      return Optional.empty();
    }

    // Everything after the first colon, so a name may itself contain colons. named() trims it.
    String name = variable.substring(separator + 1);

    // A script that timed out, failed or was refused gives the same empty text as one that never
    // ran.
    Optional<ScriptRunResult> result = Optional.ofNullable(context)
        .map(ctx -> ctx.getAs(ScriptResults.class))
        .flatMap(results -> results.named(name))
        .filter(ScriptRunResult::completed);

    // Present even when the script is unknown, so a script variable never falls through to other
    // resolvers. Output is stripped, and the exit code is given in decimal.
    return Optional.of(result
        .map(script -> OUTPUT.equalsIgnoreCase(kind) ? script.output().strip() : String.valueOf(script.exitCode()))
        .orElse(""));

  }

}
