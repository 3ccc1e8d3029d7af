package msh.app.lib.log.iface;

import java.io.Serializable;
import java.util.Date;

import msh.lib.base.iface.ICloneable;

/**
 * One line of a message's processing trace: its number, time, kind and text.
 */
public interface IMessageTraceEntry extends Serializable, ICloneable<IMessageTraceEntry> {

	int getNumber();

	Date getDate();

	EnumProcessingTraceType getType();

	String getValue();
}
