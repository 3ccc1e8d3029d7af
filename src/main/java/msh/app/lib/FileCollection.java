/*
 * Holds IFile items; its copy constructor and clone build a new collection containing a clone of
 * each file.
 */
package msh.app.lib;

import java.io.Serial;

import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFileCollection;
import msh.lib.base.CollectionT;

public class FileCollection extends CollectionT<IFile> implements IFileCollection { 

    @Serial
    private static final long serialVersionUID = -6455443545107798450L;
    
    public FileCollection() {
    }

    /**
     * Order follows oth's iteration; a CloneNotSupportedException from any file aborts the whole
     * copy.
     */
    public FileCollection(IFileCollection oth) throws CloneNotSupportedException {
        for (IFile file : oth) {
            this.add((IFile)file.clone());
        }
    }
    
    @Override
    public IFileCollection clone() throws CloneNotSupportedException {
        return new FileCollection(this);
    }
    
}
