package msh.app.lib.userattributes;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;

/**
 * List of {@link DomainAttributes}.
 */
@NoArgsConstructor
public class DomainAttributesList extends ArrayList<DomainAttributes> {

    /**
     * Fixed serial version for the serialized form of this list.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Creates a list populated with the supplied domains.
     *
     * @param domainAttributesList initial contents
     */
    public DomainAttributesList(List<DomainAttributes> domainAttributesList) {
        // Copies the elements of the given list; later changes to that list are not reflected
        // here.
        super(domainAttributesList);
    }
}
