/*
 * Names the kinds of value a match can be keyed on, written as lowercase hyphenated text; parsing
 * ignores case and gives EMAIL for null or unknown text.
 */
package msh.app.lib;

import java.util.Arrays;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum MatchByType {

    EMAIL("email"),
    USER("user"),
    GROUP("group"),
    DOMAIN("domain"),
    GROUP_ADDRESS("group-address");

    private final String value;

    public static MatchByType fromString(String value) {
        return Arrays.stream(MatchByType.values()).filter(t -> t.value.equalsIgnoreCase(value)).findFirst()
                .orElse(MatchByType.EMAIL);
    }

    @Override
    public String toString() {
        return value;
    }

}
