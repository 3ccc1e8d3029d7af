/*
 * Two content formats; fromString matches names ignoring case and falls back to HTML for null or
 * unrecognised input.
 */
package msh.app.lib.templates;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.EnumUtils;

@RequiredArgsConstructor
public enum ContentFormatType {
    HTML,
    TEXT;

    public static ContentFormatType fromString(String value) {
        return EnumUtils.getEnumIgnoreCase(
                ContentFormatType.class,
                value,
                HTML
        );
    }
}
