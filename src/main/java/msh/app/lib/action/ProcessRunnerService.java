package msh.app.lib.action;

import java.util.List;

import msh.app.lib.external.ScriptRunRequest;
import msh.app.lib.external.ScriptRunResult;
import msh.app.lib.log.iface.IMessageProcessingTrace;

/**
 * Runs an external process with the given arguments, optionally waiting for it to exit.
 */
public interface ProcessRunnerService {

    /**
     * Does nothing by default, so an implementation without tracing does not need to override it.
     */
    default void setMessageProcessingTrace(IMessageProcessingTrace trace) {
        
    }

    void run(List<String> arguments, boolean async) throws Exception;

    /**
     * Runs an external script of the external-script condition and returns how it ended.
     */
    ScriptRunResult runScript(ScriptRunRequest request);
}
