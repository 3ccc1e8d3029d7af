package msh.app.lib.req;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import msh.app.lib.Message;
import msh.app.lib.action.ProcessRunnerService;
import msh.app.lib.action.SystemProcessRunnerService;
import msh.app.lib.external.CommandLineBuilder;
import msh.app.lib.external.ExitCodeMatcher;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.MessageScriptEnvironment;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.external.ScriptResults;
import msh.app.lib.external.ScriptRunRequest;
import msh.app.lib.external.ScriptRunResult;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.req.desc.iface.IExternalScriptReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * External script requirement. It runs a script on the server and matches the message on the outcome:
 * either the exit code or the text printed out by the script.
 *
 */
public class ExternalScriptReq extends ReqBase<IExternalScriptReqDesc> {

  /**
   * How much of the output to include in the trace lines.
   */
  private static final int TRACE_OUTPUT_LENGTH = 200;

  /**
   * The marker that stands for the message file in the resolved arguments. The file path is filled in only
   * when the script actually runs.
   */
  private static final String MESSAGE_FILE_PLACEHOLDER = "@@msh-message-file@@";

  /**
   * The context while processing the message.
   */
  private final IContext context;

  /**
   * The message that is being processed.
   */
  private final Message message;

  /**
   * @param context The context while processing the message.
   * @param message The message that is being processed.
   */
  public ExternalScriptReq(IContext context, Message message) {

    super(context);
    this.context = context;
    this.message = message;

  }

  /**
   * @param desc The configuration of the external script.
   * @return int The timeout in seconds, between 1 and 300.
   */
  private static int timeoutSeconds(IExternalScriptReqDesc desc) {

    // Out-of-range values are pulled to the nearest bound: 0 becomes 1, 900 becomes 300.
    return Math.clamp(desc.getTimeoutSeconds(),
        1,
        300);

  }

  /**
   * @param desc The configuration of the external script.
   * @param arguments The resolved arguments of the command line.
   * @param timeout The timeout of the script.
   * @return String The key that identifies this run, so that the result of the very same run can be shared.
   */
  private static String runKey(IExternalScriptReqDesc desc, List<String> arguments,
      Duration timeout) {

    // The NUL separator keeps parts apart: arguments "ab","c" and "a","bc" give different keys.
    // The arguments still hold the marker, not the temporary file path, so repeated runs get the
    // same key.
    return String.join("\0", Stream.concat(
        Stream.of(
            desc.getScriptPath().trim(),
            String.valueOf(desc.getMessageInput()),
            String.valueOf(timeout.toSeconds())),
        arguments.stream()).toList());

  }

  /*
   * (non-Javadoc)
   *
   * @see msh.app.lib.req.iface.ReqBase#proceed(msh.app.lib.req.desc.iface.IReqDesc)
   */
  @Override
  public boolean proceed(IExternalScriptReqDesc desc) {

    info("External script requirement.");

    // Checked before the try, so a missing script is never a match, even with match on error set.
    if (StringUtils.isBlank(desc.getScriptPath())) {
      info("No script configured, not match.");
      return false;
    }

    try {

      // The token is matched ignoring case and swapped for a marker. The real file path is filled
      // in only in execute, so the run key does not depend on the temporary file name.
      String rawArguments = Strings.CI.replace(
          Objects.toString(desc.getArguments(), ""),
          "{message_file}",
          MESSAGE_FILE_PLACEHOLDER);

      List<String> arguments = CommandLineBuilder.resolve(context, message, rawArguments);

      Duration timeout = Duration.ofSeconds(timeoutSeconds(desc));

      /*
       * The results of the scripts of this message. The key is the script path, the message input, the
       * timeout and all resolved arguments, so that scripts using different arguments do not conflict with
       * each other.
       */
      ScriptResults results = Optional.ofNullable(context.getAs(ScriptResults.class))
          .orElseGet(ScriptResults::new);

      String runKey = runKey(desc, arguments, timeout);

      // For the trace only: the marker is shown again as "{message_file}", whatever case was
      // configured.
      String commandLine = Stream.concat(
          Stream.of(desc.getScriptPath().trim()),
          arguments.stream()
              .map(part -> part.replace(MESSAGE_FILE_PLACEHOLDER,
                  "{message_file}")))
          .collect(Collectors.joining(" "));

      // Only chooses the trace wording. run() below decides whether the script actually runs.
      if (results.contains(runKey)) {
        info("Script %s already ran for this message, using its result.", commandLine);
      } else {
        info("Running script %s.", commandLine);
      }

      ScriptRunResult result = results.run(
          runKey,
          () -> execute(desc, arguments, timeout));

      // Named even when the result is reused. A blank name is ignored, and a later requirement
      // with the same name replaces this result.
      results.name(desc.getResultName(), result);

      trace(result);

      boolean matched = matches(desc, result);

      info(matched ? "Match." : "Not match.");
      return matched;

    } catch (Exception ex) {
      // Any exception, including one from resolving the arguments, ends in the match on error
      // setting.
      exception(ex);
      info(desc.isMatchOnError() ? "Match (on error)." : "Not match.");
      return desc.isMatchOnError();
    }

  }

  /**
   * Runs the script. If the message is needed, it is written to a file that is removed afterwards, no matter
   * what happened during the run.
   *
   * @param desc The configuration of the external script.
   * @param arguments The resolved arguments of the command line.
   * @param timeout The timeout of the script.
   * @return ScriptRunResult The result of the run.
   */
  private ScriptRunResult execute(IExternalScriptReqDesc desc, List<String> arguments,
      Duration timeout) {

    // Falls back to the system runner when the context provides none.
    ProcessRunnerService runner = Optional.ofNullable(context.getAs(ProcessRunnerService.class))
        .orElseGet(SystemProcessRunnerService::new);
    // The trace may be null.
    runner.setMessageProcessingTrace(context.getAs(IMessageProcessingTrace.class));

    /*
     * The script variables of the message being processed, available to the script as the environment
     * variables.
     */
    ScriptResults results = Optional.ofNullable(context.getAs(ScriptResults.class))
        .orElseGet(ScriptResults::new);
    // The map is written to below, so it must be mutable.
    Map<String, String> environment = MessageScriptEnvironment.variables(message, results);

    MessageInput input = Optional.ofNullable(desc.getMessageInput()).orElse(MessageInput.NONE);

    boolean fileArgument = arguments.stream()
        .anyMatch(part -> part.contains(MESSAGE_FILE_PLACEHOLDER));

    Optional<Path> messageFile = Optional.empty();

    try {

      // The message is written for standard input, for file input, or when an argument refers to
      // the file.
      if (input != MessageInput.NONE || fileArgument) {
        messageFile = Optional.of(MessageScriptEnvironment.writeMessage(message));
      }

      String path = messageFile.map(Path::toString).orElse("");

      // Standard input alone does not set MSH_MESSAGE_FILE.
      if (input == MessageInput.FILE || fileArgument) {
        environment.put("MSH_MESSAGE_FILE", path);
      }

      return runner.runScript(new ScriptRunRequest(
          "External script (queue id %s)".formatted(message.getQueueId()),
          desc.getScriptPath().trim(),
          arguments.stream()
              .map(part -> part.replace(MESSAGE_FILE_PLACEHOLDER, path))
              .toList(),
          environment,
          input == MessageInput.STDIN ? messageFile : Optional.empty(),
          timeout,
          65536));

    } catch (Exception ex) {
      // The failed result is stored under the run key like any other, so it is not retried for the
      // same message.
      return ScriptRunResult.failed(ex.getMessage(), Duration.ZERO);
    } finally {
      // Runs even when writing or running failed. Nothing is deleted if the file was never
      // written.
      messageFile.ifPresent(MessageScriptEnvironment::delete);
    }

  }

  /**
   * @param desc The configuration of the external script.
   * @param result The result of the run.
   * @return boolean <code>True</code> if the message matches this requirement, based on the result of the
   *         run.
   */
  private boolean matches(IExternalScriptReqDesc desc, ScriptRunResult result) {

    // Timed out, refused or failed runs all follow the match on error setting.
    if (!result.completed()) {
      info("The script did not complete, it is treated as %s.",
          desc.isMatchOnError() ? "a match" : "no match");
      return desc.isMatchOnError();
    }

    if (desc.getMatchOn() == ScriptMatchOn.OUTPUT) {

      String text = desc.isOutputFirstLineOnly()
          ? result.firstLine()
          : result.output().strip();

      try {
        return RegexHelper.match(desc.getOutputPatternType(), text, desc.getOutputPattern());
      } catch (PatternSyntaxException ex) {
        info("The output pattern is not a valid regular expression: %s", ex.getDescription());
        return false;
      }

    }

    Optional<String> problem = ExitCodeMatcher.problem(
        desc.getExitComparison(), desc.getExitCodes());

    // A wrong exit-code configuration is never a match, regardless of match on error.
    if (problem.isPresent()) {
      info("Cannot compare the exit code: %s.", problem.get());
      return false;
    }

    return ExitCodeMatcher.matches(
        desc.getExitComparison(), desc.getExitCodes(), result.exitCode());

  }

  /**
   * Writes the details of the run to the message processing trace. Does not let the output fill the
   * trace.
   *
   * @param result The result of the run.
   */
  private void trace(ScriptRunResult result) {

    switch (result.outcome()) {

      case COMPLETED:

        info("The script finished with exit code %d in %d ms.",
            result.exitCode(), result.duration().toMillis());

        if (StringUtils.isNotBlank(result.output())) {
          // abbreviate counts the "..." within the limit: 500 characters show as 197 plus "...".
          info("Output: %s",
              StringUtils.abbreviate(result.output().strip(), TRACE_OUTPUT_LENGTH));
        }

        if (StringUtils.isNotBlank(result.errorOutput())) {
          info("Error output: %s",
              StringUtils.abbreviate(result.errorOutput().strip(), TRACE_OUTPUT_LENGTH));
        }

        break;

      case TIMED_OUT:
        info("The script %s after %d ms.", result.problem(), result.duration().toMillis());
        break;

      case REFUSED:
        info("The script was not run: %s.", result.problem());
        break;

      case FAILED:
        info("The script failed: %s.", result.problem());
        break;

      // Any other outcome writes nothing.
      default:
        break;
    }

  }

}
