package msh.app.lib.userattributes;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NoArgsConstructor;

/**
 * Convenience subtype of {@link ArrayList}{@code <}{@link UserAttributes}{@code >}.
 */
@NoArgsConstructor
public class UsersAttributesList extends ArrayList<UserAttributes> {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Creates a list populated with the supplied users.
     *
     * @param usersAttributesList initial contents
     */
    public UsersAttributesList(List<UserAttributes> usersAttributesList) {
        // Copies the elements of the given list.
        super(usersAttributesList);
    }

    /**
     * Looks up a user by primary or, optionally, alias address.
     *
     * @param address      address to resolve; blanks short-circuit to empty
     * @param matchAliases whether to fall back to alias-matching
     * @return first matching {@link UserAttributes}, or {@link Optional#empty()}
     */
    public Optional<UserAttributes> findByAddress(String address, boolean matchAliases) {
        // Blank input never matches, so users with blank emails are not returned.
        if (address == null || address.isBlank()) {
            return Optional.empty();
        }
        var byPrimary = stream()
                .filter(user -> address.equalsIgnoreCase(user.email()))
                .findFirst();
        // Primary addresses win over aliases: all primaries are searched before any alias, so a
        // user whose alias equals another user's primary is not returned.
        if (byPrimary.isPresent() || !matchAliases) {
            return byPrimary;
        }
        return stream()
                .filter(user -> user.aliases().stream().anyMatch(address::equalsIgnoreCase))
                .findFirst();
    }
}
