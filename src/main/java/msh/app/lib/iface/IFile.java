package msh.app.lib.iface;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;

/**
 * A file an action attaches: a path on the server or a stored attachment.
 */
public interface IFile extends Serializable, ICloneable<IFile> {
}
