/*
 * Serializable record pairing a user's identifier, email and display name.
 */
package msh.app.lib.req.desc;

import java.io.Serializable;

/**
 * User match class.
 */
public record UserMatch(String id, String email, String displayName) implements Serializable {
    private static final long serialVersionUID = 1L;
}
