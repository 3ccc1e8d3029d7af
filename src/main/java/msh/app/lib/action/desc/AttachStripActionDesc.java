/*
 * Describes an action that strips attachments, holding a directory path, a template id and a
 * skipInline setting kept as a string. clone uses the copy constructor, which hands all three
 * fields to the full constructor. getDisplayValue reports only the directory path; templateId and
 * skipInline do not appear in it.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AttachStripActionDesc extends ActionDescAdapter implements IDescDisplayable {

    public AttachStripActionDesc() {
    }

    public AttachStripActionDesc(AttachStripActionDesc oth) {
        this(oth.dirPath, oth.templateId, oth.skipInline);
    }

    /**
     * Stores skipInline as given, so passing null replaces the StringHelper.empty() default.
     */
    public AttachStripActionDesc(String dirPath, String id, String skipInline) {
        this.dirPath = dirPath;
        this.templateId = id;
        this.skipInline = skipInline;
    }

    @Override
    public AttachStripActionDesc clone() throws CloneNotSupportedException {
        return new AttachStripActionDesc(this);
    }
    
    public String getTemplateId() {
    	return this.templateId;
    }
    
    /**
     * Stores the value as the template id unchanged; no lookup or check happens here.
     */
    public void setTemplateId(String templatePath) {
    	this.templateId = templatePath;
    }

    @Override
    public String getActionName() {
        return "Strip Attachments";
    }
    
    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 7514129500841808206L;
    private String dirPath = null;
    private String templateId;
    private String skipInline = StringHelper.empty();

    public String getDirPath() {
        return this.dirPath;
    }

    public void setDirPath(String filePath) {
        this.dirPath = filePath;
    }

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        return String.format("save to dir %s", this.dirPath);
    }

	public String getSkipInline() {
		return skipInline;
	}

	public void setSkipInline(String skipInline) {
		this.skipInline = skipInline;
	}

}
