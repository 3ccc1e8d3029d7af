package msh.app.lib.directoryservice.entities;

/**
 * Represents an email alias.
 */
public record Alias() {
}
