package msh.app.lib.log.iface;

import msh.lib.base.iface.ICollectionT;

/**
 * The entries of a processing trace.
 */
public interface IMessageTraceEntryCollection extends ICollectionT<IMessageTraceEntry> {
}
