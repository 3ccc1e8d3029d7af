/*
 * Enumerates the mail header names the application reads or writes, each paired with its exact
 * header spelling, which toString returns.
 */
package msh.app.lib;

import java.util.Arrays;
import java.util.NoSuchElementException;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Header {
    FROM("From"),

    SUBJECT("Subject"),

    TO("To"),
    CC("Cc"),
    BCC("Bcc"),

    X_MSH_TYPE("X-MSH-Type"),
    X_MSH_ID("X-MSH-Id"),

    REPLY_TO("Reply-To"),
    IN_REPLY_TO("In-Reply-To"),
    REFERENCES("References"),

    MESSAGE_ID("Message-ID"),

    AUTO_SUBMITTED("Auto-Submitted"),
    RETURN_PATH("Return-Path"),
    CONTENT_DISPOSITION("Content-Disposition"),
    CONTENT_TYPE("Content-Type"),
    DATE("Date");
    
    private final String value;

    /**
     * Lookup ignores case, so "message-id" gives MESSAGE_ID; an unknown name throws
     * NoSuchElementException carrying that name instead of returning a default.
     */
    public static Header fromString(String value) {
        return Arrays.stream(Header.values()).filter(h -> h.value.equalsIgnoreCase(value)).findFirst()
                .orElseThrow(() -> new NoSuchElementException(value));
    }

    @Override
    public String toString() {
        return value;
    }
    
}
