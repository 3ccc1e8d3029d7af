/*
 * Describes an attachment-type requirement as a type pattern plus the way it is matched, which
 * defaults to wildcards. It mirrors the name descriptor: the copy constructor backs clone, and
 * getDisplayValue escapes the pattern into an HTML fragment.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.desc.iface.IAttachTypeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

public class AttachTypeReqDesc extends AbstractDescDisplayable implements IAttachTypeReqDesc {
    
    private static final long serialVersionUID = -5480566790917711751L;
    /**
     * Null after the no-arg constructor, so compareTo would throw NullPointerException until it is
     * set.
     */
    private String type;
    private SearchPatternType searchPattern = SearchPatternType.WILDCARDS;
    
    public AttachTypeReqDesc() {
    }
    
    public AttachTypeReqDesc(IAttachTypeReqDesc oth) {
        this.type = oth.getType();
        this.searchPattern = oth.getSearchPattern();
    }
    
    /**
     * The name parameter is stored as the type pattern.
     */
    public AttachTypeReqDesc(String name, SearchPatternType pattern) {
        this.type = name;
        this.searchPattern = pattern;
    }
    
    @Override
    public IAttachTypeReqDesc clone() throws CloneNotSupportedException {
        return new AttachTypeReqDesc(this);
    }

    @Override
    public int compareTo(IReqDesc o) {     
        if(!(o instanceof AttachTypeReqDesc req)) {
            return 0;
        }
        // Lexicographic comparison of type strings, applied only to other AttachTypeReqDesc
        // instances; any other descriptor compares as equal.
        return this.type.compareTo(req.getType());
    }
    
    @Override
    public String getType() {
        return type;
    }
    
    public void setType(String name) {
        this.type = name;
    }

    @Override
    public String getDisplayName() {
        return "Attachment Type";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // Escaped because the output contains <br> markup. For example, "text/<x>" renders as
        // "text/&lt;x&gt;".
        var escapedType = StringEscapeUtils.escapeHtml4(type);
        return String.format("[%s]<br>Match using [%s]", escapedType, searchPattern.toStringDisplayable());
    }

    @Override
    public SearchPatternType getSearchPattern() {
        return searchPattern;
    }

    public void setSearchPattern(SearchPatternType searchPattern) {
        this.searchPattern = searchPattern;
    }
}
