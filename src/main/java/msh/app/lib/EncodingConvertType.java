/*
 * Chooses between two encoding-conversion sources, message or template, and converts them to and
 * from their lowercase names.
 */
package msh.app.lib;

import msh.lib.base.helpers.StringHelper;

public enum EncodingConvertType {
    ENCODING_FROM_MESSAGE,
    ENCODING_FROM_TEMPLATE;

    private static String STR_ENCODING_FROM_TEMPLATE = "template";

    private static String STR_ENCODING_FROM_MESSAGE = "message";

    /**
     * Matching ignores case, so "Template" gives ENCODING_FROM_TEMPLATE; text naming neither
     * option, such as "html", returns the caller's def unchanged.
     */
    public static EncodingConvertType fromString(String val, EncodingConvertType def) {

        if (StringHelper.equalsIgnoreCase(val, STR_ENCODING_FROM_MESSAGE)) {
            return ENCODING_FROM_MESSAGE;
        }
        if (StringHelper.equalsIgnoreCase(val, STR_ENCODING_FROM_TEMPLATE)) {
            return ENCODING_FROM_TEMPLATE;
        }

        return def;

    }

    public String toString() {
        return switch (this) {
            case ENCODING_FROM_MESSAGE -> STR_ENCODING_FROM_MESSAGE;
            case ENCODING_FROM_TEMPLATE -> STR_ENCODING_FROM_TEMPLATE;

            default -> {
                throw new UnsupportedOperationException();
            }
        };
    }

}
