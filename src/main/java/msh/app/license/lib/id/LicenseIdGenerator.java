/*
 * Builds a short license id from the first identifying token a supplier can provide. Suppliers are
 * tried in list order: machine id file, then network hardware address, then host name. The first
 * non-null byte array is Base32-encoded, cut down to the A-Z and 2-7 alphabet, padded or truncated
 * to ten characters and grouped 2-4-4 with dashes. When every supplier yields null, generate
 * returns null.
 */
package msh.app.license.lib.id;

import java.util.ArrayList;
import java.util.Objects;

import lombok.val;

import msh.app.license.lib.id.supplier.HostnameSupplier;
import msh.app.license.lib.id.supplier.MACSupplier;
import msh.app.license.lib.id.supplier.MachineIdSupplier;
import msh.app.license.lib.id.supplier.TokenSupplier;

import org.apache.commons.codec.binary.Base32;

public class LicenseIdGenerator extends ArrayList<TokenSupplier> {

    public LicenseIdGenerator() {
        super();
        // The order of these adds is the priority order that generate walks.
        this.add(new MachineIdSupplier());
        this.add(new MACSupplier());
        this.add(new HostnameSupplier());
    }

    public String generate() {

        for (val supplier : this) {

            var token = supplier.get();

            if (Objects.nonNull(token)) {

                return toShortLicenseId(token);

            }
        }

        return null;

    }

    /**
     * Only the first ten Base32 characters (50 bits) of the token reach the id, so longer tokens
     * that agree on that prefix get the same id.
     */
    private String toShortLicenseId(byte[] token) {

        Base32 base32 = new Base32();
        String encodedTokenData = base32.encodeToString(token);

        // A 6-byte hardware address is 48 bits, which gives exactly ten data characters before
        // padding and needs no filler; a 4-byte token gives seven, so three X characters are
        // appended.
        encodedTokenData = encodedTokenData
                .replace("=", "") // no padding characters
                .replaceAll("[^A-Z2-7]", "") // only uppercase A-Z and 2-7 characters
                .toUpperCase();

        // Make sure there are no less than 10 characters
        encodedTokenData = (encodedTokenData + "XXXXXXXXXXXX").substring(0, 10);

        // 10 - characters
        return String.format(
                "%s-%s-%s",
                encodedTokenData.substring(0, 2),
                encodedTokenData.substring(2, 6),
                encodedTokenData.substring(6, 10)
        );

    }
}
