/*
 * Ordered trace entries for one message; callers pass %s and %d patterns with arguments to the
 * methods that take a format.
 */
package msh.app.lib.log.iface;

import java.util.List;

public interface IMessageProcessingTrace {

	List<IMessageTraceEntry> getEntries();

	void info(String format, Object... args);

	void warning(String format, Object... args);

	void exception(Exception ex);

	void trace(String format, Object... args);

	void trace(Object value);

	void infoMultiLine(String text);
}
