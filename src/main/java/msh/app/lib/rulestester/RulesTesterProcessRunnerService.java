package msh.app.lib.rulestester;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import msh.app.lib.action.ProcessRunnerService;
import msh.app.lib.external.ScriptRunRequest;
import msh.app.lib.external.ScriptRunResult;
import msh.app.lib.external.ScriptSimulation;
import msh.app.lib.log.iface.IMessageProcessingTrace;

/**
 * A process runner service for the rules tester that does not execute the programs. Commands are written
 * to the message processing trace instead.
 *
 * By default the scripts are not executed, but only recorded with a simulated exit code. It can also be
 * told to run the scripts on the server.
 *
 */
public class RulesTesterProcessRunnerService implements ProcessRunnerService {

  /**
   * How the scripts are run.
   */
  private final ScriptSimulation simulation;

  /**
   * The message processing trace to which commands are written.
   */
  private IMessageProcessingTrace trace;

  /**
   * Uses the default simulation, which does not run anything.
   */
  public RulesTesterProcessRunnerService() {
    this(ScriptSimulation.defaults());
  }

  /**
   * @param simulation How the scripts are run.
   */
  public RulesTesterProcessRunnerService(ScriptSimulation simulation) {
    this.simulation = simulation;
  }

  /*
   * (non-Javadoc)
   *
   * @see msh.app.lib.action.ProcessRunnerService#setMessageProcessingTrace(
   * msh.app.lib.log.iface.IMessageProcessingTrace)
   */
  @Override
  public void setMessageProcessingTrace(IMessageProcessingTrace trace) {
    // May be null. trace() then writes nothing.
    this.trace = trace;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * msh.app.lib.action.ProcessRunnerService#run(java.util.List,
   * boolean)
   */
  @Override
  public void run(List<String> command, boolean async) {

    // Nothing is executed here even when a real executor is configured. Only runScript uses it.
    trace("Rules tester: not executing (%s): %s",
        async ? "async" : "sync", String.join(" ", command));

  }

  /*
   * (non-Javadoc)
   *
   * @see
   * msh.app.lib.action.ProcessRunnerService#runScript(msh.app.lib.external.ScriptRunRequest)
   */
  @Override
  public ScriptRunResult runScript(ScriptRunRequest request) {

    // With an executor the real result is returned as is, and the simulated exit code and output
    // are ignored.
    return simulation.realExecutor()
        .map(executor -> {
          trace("Rules tester: running the script on the server: %s",
              request.commandLine());
          return executor.run(request);
        })
        .orElseGet(() -> {
          trace("Rules tester: not executing %s, simulated exit code %d",
              request.commandLine(), simulation.exitCode());
          // A simulated run is always completed, so the requirement compares its exit code or
          // output instead of falling back to match on error. Error output is empty and duration
          // is zero.
          return ScriptRunResult.completed(
              simulation.exitCode(), simulation.output(), "", Duration.ZERO);
        });

  }

  /**
   * Writes a trace line, if a message processing trace is attached.
   *
   * @param format The format of the message.
   * @param arguments The parameters of the message.
   */
  private void trace(String format, Object... arguments) {

    // No trace is attached until setMessageProcessingTrace is called.
    if (Objects.nonNull(trace)) {
      trace.info(format, arguments);
    }

  }

}
