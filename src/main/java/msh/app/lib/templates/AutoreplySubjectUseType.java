/*
 * Three ways of choosing an autoreply subject; fromString matches constant names ignoring case and
 * returns USE_ORIGINAL_SUBJECT for null or unrecognised input.
 */
package msh.app.lib.templates;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.EnumUtils;

@RequiredArgsConstructor
public enum AutoreplySubjectUseType {
    USE_ORIGINAL_SUBJECT,
    USE_ORIGINAL_WITH_PREPEND,
    USE_THIS_SUBJECT;

    public static AutoreplySubjectUseType fromString(String value) {
        return EnumUtils.getEnumIgnoreCase(
                AutoreplySubjectUseType.class,
                value,
                USE_ORIGINAL_SUBJECT
        );
    }
}
