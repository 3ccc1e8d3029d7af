/*
 * Holds the archive content condition's entry-name pattern and its match mode, read and set
 * through the Lombok accessors. The display value escapes the name for HTML and shows the mode's
 * displayable text on a second line.
 */
package msh.app.lib.req.desc;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Archive content rule: an attached archive holds an entry whose name matches the pattern; the
 * pattern defaults to wildcards.
 */
@Getter
@Setter
public class AttachArchiveContentReqDesc extends AbstractDescDisplayable implements IReqDesc {

    private static final long serialVersionUID = 1L;

    private String fileName = "";
    private SearchPatternType searchPattern = SearchPatternType.WILDCARDS;

    public AttachArchiveContentReqDesc() {
    }

    /**
     * Neither argument is checked, but getDisplayValue calls searchPattern.toStringDisplayable(),
     * so searchPattern must not be null.
     */
    public AttachArchiveContentReqDesc(String fileName, SearchPatternType searchPattern) {
        this.fileName = fileName;
        this.searchPattern = searchPattern;
    }

    @Override
    public IReqDesc clone() throws CloneNotSupportedException {
        // The copy gets its own fields, so setters on the clone leave this descriptor unchanged.
        return new AttachArchiveContentReqDesc(fileName, searchPattern);
    }

    @Override
    public int compareTo(IReqDesc o) {
        // Returns 0 for any other descriptor, so sorting never places it before or after another.
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "Archive Content";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // For fileName "a<b>.zip" the value starts "[a&lt;b&gt;.zip]<br>Match using [", followed
        // by the mode's text.
        return String.format("[%s]<br>Match using [%s]", StringEscapeUtils.escapeHtml4(fileName),
                searchPattern.toStringDisplayable());
    }
}
