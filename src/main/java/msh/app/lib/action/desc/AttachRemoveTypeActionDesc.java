/*
 * Describes an action that removes attachments whose type matches a pattern, storing the type
 * pattern and the match style, WILDCARDS unless set. The copy constructor reads both through the
 * getters and clone delegates to it. The display methods give the action's name and a one-line
 * summary.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

public class AttachRemoveTypeActionDesc extends ActionDescAdapter implements IDescDisplayable {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -6670965583937701383L;
    private String type;

    private SearchPatternType searchType = SearchPatternType.WILDCARDS;

    public AttachRemoveTypeActionDesc() {
    }

    public AttachRemoveTypeActionDesc(String name, SearchPatternType search) {
        this.type = name;
        this.searchType = search;
    }

    public AttachRemoveTypeActionDesc(AttachRemoveTypeActionDesc oth) {
        super();
        this.type = oth.getTypeName();
        this.searchType = oth.getSearchType();
    }

    @Override
    public AttachRemoveTypeActionDesc clone() throws CloneNotSupportedException {
        return new AttachRemoveTypeActionDesc(this);
    }
    
    @Override
    public String getActionName() {
        return "Remove Attachments By Type";
    }
    
    /**
     * Sets the pattern that getTypeName returns, so the setter and getter names do not pair up.
     */
    public void setType(String name) {
        this.type = name;
    }
    
    public String getTypeName() {
        return this.type;
    }

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Joins the search type's text and the type pattern with a colon; toString is called on
        // searchType, so it must not be null.
        return String.format("%s: %s", this.getSearchType().toString(), this.getTypeName());

    }

	public SearchPatternType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchPatternType searchType) {
		this.searchType = searchType;
	}
}
