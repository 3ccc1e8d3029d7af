package msh.lib.base;

import msh.lib.base.iface.ICloneable;

/**
 * Base interface for clonable items.
 */
public interface ICollectionItem<T> extends ICloneable<T>, Comparable<T> {
}
