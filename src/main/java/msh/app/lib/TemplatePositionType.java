/*
 * Position types with lowercase text forms used for parsing and display.
 */
package msh.app.lib;

public enum TemplatePositionType {
	REGEX,
	FIXED;
	
	private static String STR_TEMPLATE_POSITION_REGEX = "regex";
	private static String STR_TEMPLATE_POSITION_FIXED = "fixed";
	
	/**
	 * Returns the lowercase keyword, so values read back through fromString: FIXED gives "fixed".
	 */
	@Override
	public String toString() {
		switch( this ) {
		case REGEX:
			return STR_TEMPLATE_POSITION_REGEX;
		case FIXED:
			return STR_TEMPLATE_POSITION_FIXED;
		default:
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Matches either keyword in any case, so "Fixed" gives FIXED; any other text returns def.
	 */
	public static TemplatePositionType fromString(String val, TemplatePositionType def) {
		if( val.equalsIgnoreCase(STR_TEMPLATE_POSITION_REGEX) )
			return REGEX;
		if( val.equalsIgnoreCase(STR_TEMPLATE_POSITION_FIXED) )
			return FIXED;
		
		return def;
	}
}
