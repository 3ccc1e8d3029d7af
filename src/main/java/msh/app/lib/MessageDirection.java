/*
 * Classifies message direction with lowercase text values and capitalised display names; parsing
 * ignores case and defaults to OUTGOING for null or unknown text.
 */
package msh.app.lib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum MessageDirection {
    INTERNAL("internal"),
    INCOMING("incoming"),
    OUTGOING("outgoing");

    /**
     * Filled by the static block with one capitalised name per constant, such as "Incoming" for
     * INCOMING, and read by getDisplayName.
     */
    private static final Map<MessageDirection, String> DISPLAY_VALUES = new HashMap<>();

    static {
        DISPLAY_VALUES.put(MessageDirection.INTERNAL, "Internal");
        DISPLAY_VALUES.put(MessageDirection.INCOMING, "Incoming");
        DISPLAY_VALUES.put(MessageDirection.OUTGOING, "Outgoing");
    }

    private final String value;

    public static MessageDirection fromString(final String value) {
        return Arrays.stream(MessageDirection.values())
                .filter(d -> d.value.equalsIgnoreCase(value))
                .findFirst().orElse(MessageDirection.OUTGOING);
    }

    public String getDisplayName() {
        return DISPLAY_VALUES.get(this);
    }


    @Override
    public String toString() {
        return value;
    }

}
