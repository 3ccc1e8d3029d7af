/*
 * Size units with case-insensitive parsing and short display labels.
 */
package msh.app.lib;

import msh.lib.base.helpers.StringHelper;

public enum SizeUnit {
	B,
	KB,
	MB,
	GB;
	
	/**
	 * Matches kb, mb and gb in any case; any other text falls back to B.
	 */
	public static SizeUnit fromString(String value) {
		if( StringHelper.equalsIgnoreCase(value, "kb") )
			return KB;
		if( StringHelper.equalsIgnoreCase(value, "mb") )
			return MB;
		if( StringHelper.equalsIgnoreCase(value, "gb") )
			return GB;
		
		return B;
	}
	
	@Override
	public String toString() {
		switch( this ) {
		// Displays as "kB" with a lowercase k, unlike name().
		case KB:
			return "kB";
		case MB:
			return "MB";
		case GB:
			return "GB";
		default:
			// all others, including 'B' treat as B
			return "B";
		}
	}
}
