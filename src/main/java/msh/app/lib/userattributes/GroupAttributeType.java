package msh.app.lib.userattributes;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Catalogue of group attribute placeholders.
 */
@Getter
@RequiredArgsConstructor
public enum GroupAttributeType {

    /**
     * Group id.
     */
    ID("id"),

    /**
     * Group name.
     */
    GROUP_NAME("groupName"),

    /**
     * Group mail address.
     */
    GROUP_MAIL("groupMail");

    /**
     * Placeholder name used for this attribute, one per constant.
     */
    private final String placeholder;
}
