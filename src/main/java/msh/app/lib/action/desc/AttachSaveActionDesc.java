/*
 * Describes an action that saves attachments to a directory and holds only the directory path.
 * clone goes through the copy constructor, which passes that path to the one-argument constructor,
 * and getDisplayValue shows the path.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class AttachSaveActionDesc extends ActionDescAdapter implements IDescDisplayable {

    public AttachSaveActionDesc() {
    }

    public AttachSaveActionDesc(AttachSaveActionDesc oth) {
        this(oth.dirPath);
    }
    
    public AttachSaveActionDesc(String dirPath) {
        this.dirPath = dirPath;
    }

    @Override
    public AttachSaveActionDesc clone() throws CloneNotSupportedException {
        return new AttachSaveActionDesc(this);
    }
    
    @Override
    public String getActionName() {
        return "Save Attachments";
    }
    
    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 7514129500841808206L;
    /**
     * Stays null until the constructor or setDirPath supplies a path.
     */
    private String dirPath = null;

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
        // Prints a fixed prefix before the path: a path of /tmp gives save to dir /tmp, and a null
        // path prints as null.
        return String.format("save to dir %s", this.dirPath);
    }


}
