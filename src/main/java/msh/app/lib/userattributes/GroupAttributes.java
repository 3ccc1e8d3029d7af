package msh.app.lib.userattributes;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Immutable snapshot of a group entry.
 *
 * @param id        group id
 * @param email     canonical group email address
 * @param name      group display name
 * @param memberIds identifiers of all member users
 * @param aliases   alternate email addresses of the same group
 */
public record GroupAttributes(String id, String email, String name,
                              List<String> memberIds,
                              List<String> aliases) implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Compact constructor that enforces non-null, defensively-copied aliases.
     */
    public GroupAttributes {
        // Aliases are never null and cannot be modified afterwards; memberIds is stored as given
        // and may be null.
        aliases = Objects.isNull(aliases) ? List.of() : List.copyOf(aliases);
    }

    /**
     * Convenience constructor without explicit aliases.
     *
     * @param id        group id
     * @param email     canonical email
     * @param name      display name
     * @param memberIds member ids
     */
    public GroupAttributes(String id, String email, String name, List<String> memberIds) {
        this(id, email, name, memberIds, List.of());
    }

    /**
     * Indicates whether the supplied address resolves to this group.
     *
     * @param address      recipient address to test
     * @param matchAliases whether alternate addresses should also match
     * @return {@code true} when the address maps to this group
     */
    public boolean isAddressed(String address, boolean matchAliases) {
        // Null or blank addresses never match, even when email itself is null or blank.
        if (Objects.isNull(address) || address.isBlank()) {
            return false;
        }
        // Comparison ignores case on both the primary address and aliases.
        if (address.equalsIgnoreCase(email)) {
            return true;
        }
        return matchAliases && aliases.stream().anyMatch(address::equalsIgnoreCase);
    }

    /**
     * Determines whether the given user is a listed member of this group.
     *
     * @param user         user to test; may be {@code null}
     * @param matchAliases whether aliases should also be considered
     * @return {@code true} when the user matches any member id, email, or alias
     */
    public boolean hasMember(UserAttributes user, boolean matchAliases) {
        // A null memberIds list is treated as a group with no members.
        if (Objects.isNull(user) || Objects.isNull(memberIds)) {
            return false;
        }
        return memberIds.stream().anyMatch(it -> isMember(it, user, matchAliases));
    }

    /**
     * Tests a single member id against a candidate user.
     *
     * @param member       single member identifier from {@link #memberIds}
     * @param user         candidate user
     * @param matchAliases whether alias matching is enabled
     * @return {@code true} on match
     */
    private static boolean isMember(String member, UserAttributes user, boolean matchAliases) {
        // Blank member entries are skipped so they cannot match a user with a blank id or email.
        if (Objects.isNull(member) || member.isBlank()) {
            return false;
        }
        if (member.equalsIgnoreCase(user.id()) || member.equalsIgnoreCase(user.email())) {
            return true;
        }
        // Only the user's aliases are checked here, not the group's.
        return matchAliases && user.aliases().stream().anyMatch(member::equalsIgnoreCase);
    }
}
