package msh.app.lib.action;

import java.util.List;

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

    void run(List<String> arguments, boolean waitForExit) throws Exception;
}
