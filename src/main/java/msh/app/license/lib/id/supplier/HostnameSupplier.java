/*
 * Supplies the local host name as bytes in the platform default charset. It tries the resolver
 * first, then the HOSTNAME environment variable, then COMPUTERNAME, and returns null only when all
 * three give nothing.
 */
package msh.app.license.lib.id.supplier;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Optional;

public class HostnameSupplier implements TokenSupplier {

    @Override
    public byte[] get() {

        byte[] hostname = null;

        try {

            // A resolver failure is swallowed so the environment fallbacks get their turn.
            hostname = InetAddress.getLocalHost().getHostName().getBytes();

        } catch (UnknownHostException ignored) {

        }

        if (Objects.isNull(hostname)) {

            hostname = Optional
                    .ofNullable(System.getenv("HOSTNAME"))
                    .map(String::getBytes)
                    .orElse(null);

        }

        if (Objects.isNull(hostname)) {

            hostname = Optional
                    .ofNullable(System.getenv("COMPUTERNAME"))
                    .map(String::getBytes)
                    .orElse(null);

        }


        return hostname;

    }

}
