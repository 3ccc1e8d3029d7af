/*
 * Describes an action that removes headers whose name matches a pattern, with the match style
 * given by searchPattern, WILDCARDS unless set. clone delegates to the copy constructor, which
 * takes the name field directly and the pattern type through its getter. getDisplayValue
 * summarizes both on one line.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

public class HeaderRemoveActionDesc extends ActionDescAdapter implements IDescDisplayable {

    public HeaderRemoveActionDesc() {
    }

    /**
     * Passing a null pattern type overrides the WILDCARDS default and makes getDisplayValue throw.
     */
    public HeaderRemoveActionDesc(String name, SearchPatternType pattern) {
        this.name = name;
        this.searchPattern = pattern;
    }

    public HeaderRemoveActionDesc(HeaderRemoveActionDesc oth) {
        this.name = oth.name;
        this.searchPattern = oth.getSearchPattern();
    }

    @Override
    public String getActionName() {
        return "Remove Headers";
    }

    public String getHeaderName() {
        return this.name;
    }
    
    public void setHeaderName(String name) {
        this.name = name;
    }
    
    @Override
    public HeaderRemoveActionDesc clone() throws CloneNotSupportedException {
        return new HeaderRemoveActionDesc(this);
    }

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -7560481422827874980L;
    private String name;
    private SearchPatternType searchPattern = SearchPatternType.WILDCARDS;
    
    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Gives the pattern type's text, a colon, then the header name pattern; toString is called
        // on searchPattern, so it must be non-null.
        return String.format("%s: %s", this.searchPattern.toString(), this.getHeaderName());     
    }

	public SearchPatternType getSearchPattern() {
		return searchPattern;
	}

	public void setSearchPattern(SearchPatternType searchPattern) {
		this.searchPattern = searchPattern;
	}

}
