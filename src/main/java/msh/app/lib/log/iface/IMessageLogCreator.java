/*
 * Builds a log summary for one message from its handler status, log data and trace, exposed as a
 * MessageLogCreatorResult.
 */
package msh.app.lib.log.iface;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.MessageLogDto;

public interface IMessageLogCreator {
	void proceed(MilterHandlerStatus milterHandlerStatus, MessageLogDto message, IMessageProcessingTrace processingTrace);

	MessageLogCreatorResult getResult();

	void flush(String ipAddress);
}
