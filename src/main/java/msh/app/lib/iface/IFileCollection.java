package msh.app.lib.iface;

import msh.lib.base.iface.ICollectionT;

/**
 * The files an action attaches.
 */
public interface IFileCollection extends ICollectionT<IFile> {
}
