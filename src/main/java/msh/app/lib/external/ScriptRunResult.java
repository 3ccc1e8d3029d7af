package msh.app.lib.external;

import java.time.Duration;

/**
 * The result of one run of an external script.
 *
 * @param outcome Whether the script completed, timed out, was refused or failed.
 * @param exitCode The exit code; -1 unless completed.
 * @param output The standard output.
 * @param errorOutput The error output.
 * @param duration How long the run took.
 * @param problem Why the script did not complete; empty when it did.
 */
public record ScriptRunResult(Outcome outcome, int exitCode, String output, String errorOutput,
    Duration duration, String problem) {

  /**
   * How a run ended.
   */
  public enum Outcome {
    COMPLETED,
    TIMED_OUT,
    REFUSED,
    FAILED
  }

  public static ScriptRunResult completed(int exitCode, String output, String errorOutput, Duration duration) {
    return new ScriptRunResult(Outcome.COMPLETED, exitCode, output, errorOutput, duration, "");
  }

  public static ScriptRunResult timedOut(Duration duration) {
    return new ScriptRunResult(Outcome.TIMED_OUT, -1, "", "", duration, "timed out");
  }

  public static ScriptRunResult refused(String problem) {
    return new ScriptRunResult(Outcome.REFUSED, -1, "", "", Duration.ZERO, problem);
  }

  public static ScriptRunResult failed(String problem, Duration duration) {
    return new ScriptRunResult(Outcome.FAILED, -1, "", "", duration, String.valueOf(problem));
  }

  /**
   * @return boolean <code>True</code> if the script ran to its end.
   */
  public boolean completed() {
    return outcome == Outcome.COMPLETED;
  }

  /**
   * @return String The first line of the output, stripped; empty when there is none.
   */
  public String firstLine() {
    return output.strip().lines().findFirst().orElse("").strip();
  }

}
