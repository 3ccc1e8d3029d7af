/*
 * Stores the values behind IMessageTraceEntry's getters, which Lombok generates; only value can
 * change after creation.
 */
package msh.app.lib.log;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.log.iface.EnumProcessingTraceType;
import msh.app.lib.log.iface.IMessageTraceEntry;

/**
 * One line of a processing trace; the text is set after construction.
 */
@Getter
public class MessageTraceEntry implements IMessageTraceEntry {

	private static final long serialVersionUID = 1L;

	private final int number;
	private final Date date;
	private final EnumProcessingTraceType type;
	@Setter
	private String value;

	public MessageTraceEntry(int number, Date date, EnumProcessingTraceType type) {
		this.number = number;
		this.date = date;
		this.type = type;
	}

	@Override
	public IMessageTraceEntry clone() throws CloneNotSupportedException {
		// Number, date and type go through the constructor and value through the setter; the Date
		// reference is passed on as it is, so both entries point to the same Date.
		MessageTraceEntry copy = new MessageTraceEntry(number, date, type);
		copy.setValue(value);
		return copy;
	}
}
