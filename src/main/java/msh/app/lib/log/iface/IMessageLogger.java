/*
 * Writes the log output for one processed message from its context, status, log data, trace and
 * message; configure is an optional hook that does nothing by default.
 */
package msh.app.lib.log.iface;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.MessageLogDto;
import msh.lib.base.iface.IContext;

public interface IMessageLogger {
	void flush(final IContext context, MilterHandlerStatus milterHandlerStatus, final MessageLogDto message,
			final IMessageProcessingTrace processingTrace, Message msg);

	default void configure(final DiagnosticLogsConfig diagnosticLogsSettings) {
		
	}
}
