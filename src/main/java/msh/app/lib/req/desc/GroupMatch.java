/*
 * Serializable record of a group's id, email and name, equal when all three fields are equal.
 */
package msh.app.lib.req.desc;

import java.io.Serializable;

public record GroupMatch(String id, String email, String name) implements Serializable {
    private static final long serialVersionUID = 1L;
}
