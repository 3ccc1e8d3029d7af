package msh.app.lib.userattributes;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

/**
 * Helper for encoding and decoding alias lists as a single
 * {@code ;}-joined string.
 */
@UtilityClass
public class Aliases {

    /**
     * Delimiter used to join and split the alias list.
     */
    public static final String SEPARATOR = ";";

    /**
     * Joins the supplied aliases using {@link #SEPARATOR}, dropping nulls
     * and blanks.
     *
     * @param aliases aliases to join; may be {@code null}
     * @return joined representation, or an empty string when none
     */
    public static String join(List<String> aliases) {
        // A null list yields an empty string, the same value split maps back to an empty list.
        if (Objects.isNull(aliases)) {
            return "";
        }
        // Entries are trimmed before joining, so an alias cannot begin or end with spaces and
        // blanks never create empty segments. Example: [" a ", null, ""] becomes "a".
        return aliases.stream()
                .filter(alias -> !Objects.isNull(alias))
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .collect(Collectors.joining(SEPARATOR));
    }

    /**
     * Splits a joined alias string back into individual entries.
     *
     * @param joined joined value; may be {@code null} or blank
     * @return immutable list of non-blank aliases (empty when input is null
     *         or blank)
     */
    public static List<String> split(String joined) {
        if (Objects.isNull(joined) || joined.isBlank()) {
            return List.of();
        }
        return Arrays.stream(joined.split(SEPARATOR))
                .map(String::trim)
                .filter(Predicate.not(String::isEmpty))
                .toList();
    }
}
