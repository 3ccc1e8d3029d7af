/*
 * Collects numbered, timestamped trace entries for one message's processing in a synchronized
 * list. info, warning, trace and exception each add at most one entry, and infoMultiLine adds one
 * per line. Blank text is dropped, and getEntries hands out the live list that
 * MessageTextLogCreator renders.
 */
package msh.app.lib.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import msh.app.lib.log.iface.EnumProcessingTraceType;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.log.iface.IMessageTraceEntry;
import msh.lib.base.helpers.ReflectHelper;

public class MessageProcessingTrace implements IMessageProcessingTrace {
  private List<IMessageTraceEntry> collection = Collections.synchronizedList(new ArrayList<>());

  @Override
  public void info(String format, Object... arguments) {
    String result = null;

    // Formats only when arguments are given, so plain text containing "%" is stored unchanged.
    if (arguments != null && arguments.length > 0) {
      result = String.format(format, arguments);
    } else {
      result = format;
    }

    // Blank results, including a null format, add nothing.
    if (result == null || result.trim().isEmpty()) {
      return;
    }

    addEntry(EnumProcessingTraceType.info, result);
  }

  @Override
  public void infoMultiLine(String multiLine) {
    if (multiLine == null || multiLine.isEmpty()) {
      return;
    }
    
    // Each line goes through info without arguments, so blank lines are skipped and a "%" stays
    // literal; a trailing "\r" stays on its line.
    String[] split = multiLine.split("\n");
    for (String line : split) {
      info(line);
    }
  }

  @Override
  public void warning(String format, Object... arguments) {
    if (format == null || format.trim().isEmpty()) {
      return;
    }

    // Like info, without arguments the text is taken as-is, so a literal "%" does not throw.
    addEntry(EnumProcessingTraceType.warning,
        arguments != null && arguments.length > 0 ? String.format(format, arguments) : format);
  }

  @Override
  public void exception(Exception ex) {
    Writer result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    // Stores the full stack trace text, including the cause chain.
    ex.printStackTrace(printWriter);
    String stackTrace = result.toString();
    addEntry(EnumProcessingTraceType.exception, stackTrace);
  }

  private void addEntry(EnumProcessingTraceType type, String value) {
    // The number is the list size before adding, so entries count 0, 1, 2; the creator treats 0 as
    // the first entry and size-1 as the last.
    MessageTraceEntry entry = new MessageTraceEntry(collection.size(), new Date(), type);
    entry.setValue(value);
    collection.add(entry);
  }

  @Override
  public List<IMessageTraceEntry> getEntries() {
    // Returns the live list, not a copy, so callers see later additions.
    return collection;
  }

  @Override
  public void trace(String format, Object... arguments) {
    if (format == null || format.trim().isEmpty()) {
      return;
    }

    addEntry(EnumProcessingTraceType.trace, String.format(format, arguments));
  }

  @Override
  public void trace(Object object) {
    if (object == null) {
      return;
    }

    try {
      // Stores a reflective dump of the object; if the dump fails, nothing is recorded.
      addEntry(EnumProcessingTraceType.trace, ReflectHelper.toStringRecursive(object));
    } catch (Exception e) {
    }
  }

}
