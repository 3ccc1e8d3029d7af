package msh.pm.admin.data.receiver.exception;

import msh.lib.base.exceptions.MshException;

/**
 * Signals that the server's RMI endpoint is bound to a non-routable address.
 * The message advises starting the server with
 * {@code -Djava.rmi.server.hostname=<server-ip>}.
 */
public class RmiHostnameMisconfiguredException extends MshException {
    /**
     * Fixed stream version for Java serialization of this exception type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The host is only placed into the message text; a null host is printed as "null".
     */
    public RmiHostnameMisconfiguredException(String host, Throwable cause) {
        super("Server RMI is bound to a non-routable address (" + host
                + "). Set -Djava.rmi.server.hostname=<server-ip> on the server.",
              cause);
    }
}
