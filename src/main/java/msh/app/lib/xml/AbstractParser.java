package msh.app.lib.xml;

/**
 * Base of the parsers that walk the settings node wrappers.
 */
public abstract class AbstractParser {
}
