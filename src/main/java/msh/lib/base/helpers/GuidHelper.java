/*
 * Makes random identifiers, either as standard UUIDs or as short codes drawn from 36 characters.
 */
package msh.lib.base.helpers;

import java.security.SecureRandom;
import java.util.UUID;

import lombok.experimental.UtilityClass;

/**
 * Random identifiers.
 */
@UtilityClass
public class GuidHelper {

    private static final String ID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * One SecureRandom instance is shared by every call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random UUID string.
     */
    public static String random() {
        return UUID.randomUUID().toString();
    }

    /**
     * Twelve random upper-case letters and digits.
     */
    public static String random12() {
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < 12; i++) {
            // nextInt(36) picks an index from 0 to 35, so every character is equally likely to be
            // chosen.
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
