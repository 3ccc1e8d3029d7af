/*
 * Table model for message events from several servers, with seven fixed columns named by the COL_
 * constants. setCollection parses the raw event lines of each server into entries, sorts them
 * newest first by timestamp text and swaps in the new list. getValueAt and getItem then read from
 * that list by row.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import msh.app.lib.ui.panel.content.events.message.MessageEventEntry;
import msh.lib.base.iface.IServerDesc;

public class MessageEventsTableModel extends AbstractTableModel {
    public static final int COL_TYPE = 0;
    public static final int COL_TIMESTAMP = 1;
    public static final int COL_MSH_ID = 2;
    public static final int COL_QUEUE_ID = 3;
    public static final int COL_PROCESS_TIME = 4;
    public static final int COL_STATUS = 5;
    public static final int COL_SERVER = 6;

    private static final long serialVersionUID = 8297830594204303328L;
    /**
     * setCollection replaces this list whole and nothing changes it in place. It is empty until
     * the first call.
     */
    private List<MessageEventEntry> entries;

    public MessageEventsTableModel() {
        this.entries = new ArrayList<>();
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public int getRowCount() {
        return this.entries.size();
    }

    /**
     * Returns null for a column outside 0 to 6. The server column joins address and port, so a
     * server at host with port 25 reads host : 25.
     */
    @Override
    public Object getValueAt(int row, int col) {
        MessageEventEntry entry = this.entries.get(row);
        final String s;
        switch (col) {
            case COL_TYPE: {
                s = entry.type();
                break;
            }
            case COL_TIMESTAMP: {
                s = entry.timestamp();
                break;
            }
            case COL_MSH_ID: {
                s = entry.mshId();
                break;
            }
            case COL_QUEUE_ID: {
                s = entry.queueId();
                break;
            }
            case COL_PROCESS_TIME: {
                s = entry.time();
                break;
            }
            case COL_STATUS: {
                s = entry.status();
                break;
            }
            case COL_SERVER: {
                s = "%s : %d".formatted(entry.serverDesc().getAddress(), entry.serverDesc().getPort());
                break;
            }
            default: {
                s = null;
            }
        }
        return s;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_TYPE:
                return "Type";
            case COL_TIMESTAMP:
                return "Time Stamp";
            case COL_MSH_ID:
                return "MSH-ID";
            case COL_QUEUE_ID:
                return "QueueID";
            case COL_PROCESS_TIME:
                return "Time";
            case COL_STATUS:
                return "Status";
            case COL_SERVER:
                return "Server";
            default:
                return super.getColumnName(column);
        }
    }

    /**
     * Lines that fail to parse are skipped without notice, so the row count can be lower than the
     * number of lines received.
     */
    public void setCollection(Map<IServerDesc, List<String>> events) {
        ArrayList<MessageEventEntry> newEntries = new ArrayList<>();
        for (IServerDesc serverDesc : events.keySet()) {
            List<String> messageEvents = events.get(serverDesc);
            for (String line : messageEvents) {
                try {
                    newEntries.add(MessageEventEntry.fromLine(serverDesc, line));
                } catch (Exception ignored) {

                }
            }
        }
        // Sorts in descending order by plain string comparison of timestamps. This matches time
        // order only when every timestamp has the same fixed-width form; for example, "9" sorts
        // ahead of "10".
        newEntries.sort((first, second) -> second.timestamp().compareTo(first.timestamp()));
        // The new list is assigned before fireTableDataChanged, so the table repaints from the
        // sorted entries.
        this.entries = newEntries;
        fireTableDataChanged();
    }

    /**
     * Takes a model row index; a row outside the entries throws IndexOutOfBoundsException.
     */
    public MessageEventEntry getItem(int selectedRow) {
        return this.entries.get(selectedRow);
    }
}
