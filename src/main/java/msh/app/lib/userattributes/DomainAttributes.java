package msh.app.lib.userattributes;

import java.io.Serial;
import java.io.Serializable;

/**
 * Immutable description of a domain.
 *
 * @param id   identifier of the domain
 * @param name display name of the domain
 */
public record DomainAttributes(String id, String name) implements Serializable {

    /**
     * Fixed serial version keeps serialized instances readable while the components are unchanged.
     */
    @Serial
    private static final long serialVersionUID = 1L;
}
