package msh.app.lib.external;

import java.util.Optional;

/**
 * How the rules tester runs the external scripts. By default nothing is executed, the scripts complete
 * with exit code 0 and an empty output. This can be set to something else to simulate the run of a script
 * or to run it on the server.
 *
 * @param exitCode The exit code returned by the simulated script.
 * @param output The output returned by the simulated script.
 * @param realExecutor If present, the script is actually run, on the server. Its result takes precedence
 *        over the simulated one.
 */
public record ScriptSimulation(int exitCode, String output, Optional<ScriptProcessExecutor> realExecutor) {

  /**
   * @return ScriptSimulation The simulation that does not run anything on the server.
   */
  public static ScriptSimulation defaults() {

    // Exit code 0 and empty output mean that exit-code checks expecting 0 match, and output
    // patterns are tested against "".
    return new ScriptSimulation(0, "", Optional.empty());

  }

  /**
   * A simulation with the given exit code and output. The scripts are not actually executed.
   *
   * @param exitCode The exit code.
   * @param output The output.
   * @return ScriptSimulation The simulation.
   */
  public static ScriptSimulation of(int exitCode, String output) {

    // The simulated exit code and output are returned unchanged for every script in the run.
    return new ScriptSimulation(exitCode, output, Optional.empty());

  }

  /**
   * A simulation that actually runs the scripts, on the server.
   *
   * @param executor Runs the script on the server.
   * @return ScriptSimulation The simulation.
   */
  public static ScriptSimulation executing(ScriptProcessExecutor executor) {

    // Exit code 0 and the empty output are not used while the executor is present; the executor's
    // result is returned instead.
    return new ScriptSimulation(0, "", Optional.of(executor));

  }

}
