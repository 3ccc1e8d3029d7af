/*
 * Returns the hardware address of the network interface bound to the local host's resolved
 * address, or null when the lookup, the interface or the address is unavailable.
 */
package msh.app.license.lib.id.supplier;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class MACSupplier implements TokenSupplier {

    @Override
    public byte[] get() {

        try {

            InetAddress ip = InetAddress.getLocalHost();

            if (ip == null) {
                return null;
            }

            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            if (network == null) {
                return null;
            }

            // getHardwareAddress itself returns null for interfaces without one, such as loopback.
            return network.getHardwareAddress();

        } catch (Exception ex) {
            return null;
        }

    }

}
