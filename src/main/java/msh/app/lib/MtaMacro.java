package msh.app.lib;

import java.io.Serializable;

/**
 * One MTA macro, a name and its value.
 */
public record MtaMacro(String name, String value) implements Serializable {
}
