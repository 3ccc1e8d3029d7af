/*
 * Wraps a SearchPatternType for a combo box: toString gives the shown label and equals compares
 * the wrapped type.
 */
package msh.lib.ui.panel;

import msh.lib.base.SearchPatternType;

public class ComboItemSearchPatternType {
	
	private final SearchPatternType type;
	
	
	public ComboItemSearchPatternType(SearchPatternType type) {
		this.type = type;
	}


	@Override
	public String toString() {
		switch (type) {
		case REGEX:
			return "Regular Expression";
		case WILDCARDS:
			return "Wildcards";
		// Any value other than REGEX or WILDCARDS is shown as Exact Match.
		default:
			return "Exact Match";
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ComboItemSearchPatternType oth))
			return super.equals(obj);
		
		return this.type == oth.getValue();
	}


	public SearchPatternType getValue() {
		return type;
	}
}
