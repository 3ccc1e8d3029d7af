package msh.app.lib.userattributes;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;

/**
 * Convenience subtype of {@link ArrayList}{@code <}{@link GroupAttributes}{@code >}.
 */
@NoArgsConstructor
public class GroupAttributesList extends ArrayList<GroupAttributes> {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Creates a list populated with the supplied groups.
     *
     * @param groupAttributesList initial contents
     */
    public GroupAttributesList(List<GroupAttributes> groupAttributesList) {
        super(groupAttributesList);
    }

    /**
     * Looks up a group by id and compares its email case-insensitively.
     */
    public boolean checkIfPresent(String groupId, String emailAddress) {
        // Only the first group with a matching id is checked; a later duplicate id with the right
        // email still gives false. Throws if any group id before it is null.
        return stream()
                .filter(g -> g.id().equalsIgnoreCase(groupId))
                .findFirst()
                .map(g -> g.email().equalsIgnoreCase(emailAddress))
                .orElse(false);
    }
}
