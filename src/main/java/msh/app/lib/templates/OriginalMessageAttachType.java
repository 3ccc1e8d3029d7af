/*
 * Three options for attaching the original message; fromString matches names ignoring case and
 * returns DO_NOT_ATTACH_ORIGINAL for null or unrecognised values.
 */
package msh.app.lib.templates;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.EnumUtils;

@RequiredArgsConstructor
public enum OriginalMessageAttachType {
    DO_NOT_ATTACH_ORIGINAL,
    ATTACH_ORIGINAL_UNDER_REPLY,
    ATTACH_ORIGINAL_AS_ATTACHMENT;

    public static OriginalMessageAttachType fromString(String value) {
        return EnumUtils.getEnumIgnoreCase(
                OriginalMessageAttachType.class,
                value,
                DO_NOT_ATTACH_ORIGINAL
        );
    }
}
