package msh.app.lib.external;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import msh.app.lib.Message;

/**
 * Keeps the results of the external scripts executed while processing a single message. An instance is
 * kept in the execution context, so the results can be reused without running the same script twice. They
 * are available to rule conditions and actions through named script variables.
 *
 */
public class ScriptResults {

  /**
   * The results of the requirements, by the key of the script run.
   */
  private final Map<String, ScriptRunResult> byRun = new ConcurrentHashMap<>();

  /**
   * The results of the named requirements (and actions), by their names.
   */
  private final Map<String, ScriptRunResult> byName = new ConcurrentHashMap<>();

  /**
   * The cached size of the message. Set lazily. There might be a race condition here, but even in the case
   * of double assignment it does not matter.
   */
  private volatile Integer messageSize;

  /**
   * @param message The message.
   * @return int The size of the message in bytes. A message that cannot tell its own size is 0.
   */
  public int messageSize(Message message) {

    // Null means not computed yet. The first size stored is returned on every later call, even
    // when a different message is passed in.
    if (Objects.isNull(messageSize)) {
      messageSize = size(message);
    }

    return messageSize;

  }

  /**
   * @param message The message.
   * @return int The size of the message in bytes.
   */
  private static int size(Message message) {

    // Any exception turns into 0, so a caller cannot tell an empty message from one whose size
    // could not be read.
    try {
      return message.getSize();
    } catch (Exception ex) {
      return 0;
    }

  }

  /**
   * @param runKey The key of a script run.
   * @return boolean <code>True</code> if the script with this key was already run in this context.
   */
  public boolean contains(String runKey) {

    return byRun.containsKey(runKey);

  }

  /**
   * Returns the result of the script. If it was already run in this context, the result is not calculated
   * again.
   *
   * @param runKey A value that identifies the run.
   * @param execution Runs the script and produces the result.
   * @return ScriptRunResult The result of the run.
   */
  public ScriptRunResult run(String runKey, Supplier<ScriptRunResult> execution) {

    // Fast path, so a result already stored is returned without calling the supplier.
    ScriptRunResult known = byRun.get(runKey);
    if (Objects.nonNull(known)) {
      return known;
    }

    // The supplier runs outside the map's locking, so two threads with the same key may both run
    // the script. A null result makes putIfAbsent throw, because ConcurrentHashMap takes no null
    // values.
    ScriptRunResult result = execution.get();

    // putIfAbsent returns the value stored first, or null if this result was stored. Either way
    // every caller gets the same stored result.
    return Optional.ofNullable(byRun.putIfAbsent(runKey, result))
        .orElse(result);

  }

  /**
   * Names the result of a script, so that conditions and actions can refer to it.
   *
   * @param name The name.
   * @param result The result.
   */
  public void name(String name, ScriptRunResult result) {

    // Null or blank names are ignored. Names that differ only in case or surrounding spaces share
    // a key, and the later result replaces the earlier one.
    Optional.ofNullable(name)
        .map(String::trim)
        .filter(trimmed -> !trimmed.isEmpty())
        .ifPresent(trimmed -> byName.put(key(trimmed), result));

  }

  /**
   * @param name The name.
   * @return Optional&lt;ScriptRunResult&gt; The result of the script with that name, if there was one.
   */
  public Optional<ScriptRunResult> named(String name) {

    // A blank name trims to an empty key, which name() never stores, so the result is empty.
    return Optional.ofNullable(name)
        .map(String::trim)
        .map(value -> key(value))
        .map(byName::get);

  }

  /**
   * Script names are matched without regard to the case.
   *
   * @param name The name.
   * @return String The key.
   */
  private static String key(String name) {

    // Locale.ROOT keeps the lowering independent of the default locale. Under some locales, such
    // as Turkish, "I" would not lower to "i".
    return name.toLowerCase(Locale.ROOT);

  }

}
