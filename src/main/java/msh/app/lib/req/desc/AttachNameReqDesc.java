/*
 * Describes an attachment-name requirement as a name pattern plus the way it is matched, which
 * defaults to wildcards. The copy constructor backs clone, and getDisplayValue renders an HTML
 * fragment for display.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.desc.iface.IAttachNameReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

public class AttachNameReqDesc extends AbstractDescDisplayable implements IAttachNameReqDesc {

    private static final long serialVersionUID = -5480566790917711751L;
    /**
     * Null after the no-arg constructor. compareTo then throws NullPointerException when this name
     * is dereferenced.
     */
    private String name;
    private SearchPatternType searchPattern = SearchPatternType.WILDCARDS;

    public AttachNameReqDesc() {
    }

    public AttachNameReqDesc(IAttachNameReqDesc oth) {
        this.name = oth.getFileName();
        this.searchPattern = oth.getSearchPattern();
    }

    public AttachNameReqDesc(String name, SearchPatternType pattern) {
        this.name = name;
        this.searchPattern = pattern;
    }

    @Override
    public IAttachNameReqDesc clone() throws CloneNotSupportedException {
        return new AttachNameReqDesc(this);
    }

    @Override
    public int compareTo(IReqDesc o) {
        // Orders by name lexicographically, but only against other AttachNameReqDesc instances;
        // any other descriptor compares as equal. The search pattern is not compared.
        if(!(o instanceof AttachNameReqDesc req)) {
            return 0;
        }
        return this.name.compareTo(req.getFileName());
    }

    @Override
    public String getFileName() {
        return name;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return "Attachment Name";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // The name is escaped because the result mixes it with <br> markup. For example,
        // "a<b>.txt" becomes "a&lt;b&gt;.txt", so a name cannot inject tags.
        var escapedAttachName = StringEscapeUtils.escapeHtml4(name);
        return String.format("[%s]<br>Match using [%s]", escapedAttachName, searchPattern.toStringDisplayable());
    }

    @Override
    public SearchPatternType getSearchPattern() {
        return searchPattern;
    }

    public void setSearchPattern(SearchPatternType searchPattern) {
        this.searchPattern = searchPattern;
    }

}
