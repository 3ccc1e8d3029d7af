/*
 * Holds trace entries in a typed collection and deep-copies them: the copy constructor, which
 * clone also uses, adds a clone of each source entry rather than the entry itself.
 */
package msh.app.lib.log;

import msh.app.lib.log.iface.IMessageTraceEntry;
import msh.app.lib.log.iface.IMessageTraceEntryCollection;
import msh.lib.base.CollectionT;

public class MessageTraceEntryCollection extends CollectionT<IMessageTraceEntry> implements IMessageTraceEntryCollection {

	private static final long serialVersionUID = -6669454287400585181L;

	public MessageTraceEntryCollection() {
		super();
	}

	/**
	 * Entries are added in oth's iteration order; if cloning any entry throws, the exception
	 * propagates out of the constructor.
	 */
	public MessageTraceEntryCollection(IMessageTraceEntryCollection oth) throws CloneNotSupportedException {
		for (var messageTraceEntry : oth) {
			add((IMessageTraceEntry) messageTraceEntry.clone());
		}
	}

	@Override
	public IMessageTraceEntryCollection clone() throws CloneNotSupportedException {
		return new MessageTraceEntryCollection(this);
	}
}
