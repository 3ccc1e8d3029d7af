/*
 * Describes an action that removes attachments whose file name matches a pattern. It holds the
 * name pattern and how it is matched, with searchType defaulting to WILDCARDS. The copy
 * constructor, used by clone, carries both fields over. getDisplayName and getDisplayValue turn
 * the descriptor into a label and a one-line summary.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

public class AttachRemoveNameActionDesc extends ActionDescAdapter implements IDescDisplayable {


    public AttachRemoveNameActionDesc() {
    }

    /**
     * Stores searchType as passed, so a null here makes getDisplayValue throw, since it calls
     * toString on it.
     */
    public AttachRemoveNameActionDesc(String name, SearchPatternType searchType) {
        this.filename = name;
        this.searchType = searchType;
    }

    public AttachRemoveNameActionDesc(AttachRemoveNameActionDesc oth) {
        super();
        this.filename = oth.getFileName();
        this.searchType = oth.getSearchType();
    }

    @Override
    public AttachRemoveNameActionDesc clone() throws CloneNotSupportedException {
        return new AttachRemoveNameActionDesc(this);
    }
    
    @Override
    public String getActionName() {
        return "Remove Attachments By Name";
    }
    
    public void setFilename(String name) {
        this.filename = name;
    }
    
    public String getFileName() {
        return this.filename;
    }


    /**
     * serial version uid
     */
    private static final long serialVersionUID = -6670965583937701383L;
    private String filename;

    private SearchPatternType searchType = SearchPatternType.WILDCARDS;

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Joins the search type's text and the file name pattern with a colon. A null file name
        // prints as null.
        return String.format("%s: %s", this.getSearchType().toString(), this.getFileName());

    }

	public SearchPatternType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchPatternType searchType) {
		this.searchType = searchType;
	}

}
