/*
 * Contract for sending a prepared MimeMessage, with a processing trace given first; server
 * configuration is optional, since its default setter does nothing.
 */
package msh.app.lib.sendmessage;

import jakarta.mail.internet.MimeMessage;

import msh.app.lib.ServerConfig;
import msh.app.lib.log.iface.IMessageProcessingTrace;

public interface SendMessageService {

    void setMessageProcessingTrace(IMessageProcessingTrace messageProcessingTrace);

    default void setServerConfig(ServerConfig serverConfig) {
    }
    void send(MimeMessage mimeMessage);
}
