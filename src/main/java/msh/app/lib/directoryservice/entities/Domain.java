/*
 * Directory domain, pairing an identifier with its name.
 */
package msh.app.lib.directoryservice.entities;

public record Domain(String id, String name) {
}
