/*
 * Starts external processes for the run-executable action and runs scripts through
 * ScriptProcessExecutor. Each start is logged to the trace when one has been set.
 */
package msh.app.lib.action;

import java.util.List;
import java.util.Objects;

import msh.app.lib.external.ScriptProcessExecutor;
import msh.app.lib.external.ScriptRunRequest;
import msh.app.lib.external.ScriptRunResult;
import msh.app.lib.log.iface.IMessageProcessingTrace;

public class SystemProcessRunnerService implements ProcessRunnerService {

    private IMessageProcessingTrace trace;

    @Override
    public void setMessageProcessingTrace(IMessageProcessingTrace trace) {
        this.trace = trace;
    }

    @Override
    public void run(List<String> command, boolean async) throws Exception {
        if (Objects.nonNull(trace)) {
            trace.info("Executing (%s): %s", async ? "async" : "sync", String.join(" ", command));
        }

        // Standard output and error are discarded, so nothing is captured and the child cannot
        // block on a full pipe.
        Process process = new ProcessBuilder(command)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();

        // In sync mode the call blocks until the process exits, and the exit code is not checked.
        // In async mode it returns right after start, and an interrupt while waiting propagates as
        // InterruptedException.
        if (!async) {
            process.waitFor();
        }
    }

    @Override
    public ScriptRunResult runScript(ScriptRunRequest request) {
        if (Objects.nonNull(trace)) {
            trace.info("Executing script: %s", request.commandLine());
        }
        // A new executor is created for each request.
        return new ScriptProcessExecutor().run(request);
    }
}
