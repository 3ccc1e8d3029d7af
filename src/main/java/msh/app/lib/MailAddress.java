/*
 * Extends the Jakarta InternetAddress with unchecked construction, a lenient validity test, domain
 * extraction and a helper that parses comma-separated recipient lists.
 */
package msh.app.lib;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class MailAddress extends InternetAddress {

    public MailAddress(String address) throws AddressException {
        super(address);
    }

    /**
     * SneakyThrows lets an AddressException from a malformed address escape without being
     * declared, so callers see it unchecked.
     */
    @SneakyThrows
    public static MailAddress from(String address) {
        return new MailAddress(address);
    }

    /**
     * The addresses of a comma-separated recipients list; an unparsable or empty list gives none.
     */
    public static List<InternetAddress> parseRecipients(String addresses) {
        try {
            return List.of(InternetAddress.parse(Objects.toString(addresses, ""), false));
        } catch (AddressException ex) {
            return List.of();
        }
    }

    public static boolean isValid(String value) {
        if (Objects.isNull(value) || value.isEmpty())
            return false;

        Pattern pattern = Pattern.compile("\\b[A-Z0-9\\._+-]+@[A-Z0-9\\._+-]+\\b", Pattern.CASE_INSENSITIVE);
        Matcher match = pattern.matcher(value);
        if (!match.find()) {
            return false;
        }

        String group = match.group();
        return Objects.nonNull(group) && !group.isEmpty();
    }

    public String getDomain() {
        return getAddress().substring(getAddress().indexOf("@") + 1);
    }

    public String getAddressWithPersonal() {
        return this.toString();
    }

}
