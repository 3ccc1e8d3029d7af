/*
 * Serializable record of a domain id and name, equal when both fields are equal.
 */
package msh.app.lib.req.desc;

import java.io.Serializable;

public record DomainMatch(String id, String name) implements Serializable {
    private static final long serialVersionUID = 1L;
}
