/*
 * A single message event line in the form timestamp+type+time+status+mshId,queueId, parsed into a
 * record and written back by toLine.
 */
package msh.app.lib.ui.panel.content.events.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import msh.lib.base.iface.IServerDesc;

public record MessageEventEntry(IServerDesc serverDesc,
                                String type,
                                String timestamp,
                                String mshId,
                                String queueId,
                                String time,
                                String status) {

    public static MessageEventEntry fromLine(IServerDesc serverDesc, String line) {
        // The line needs at least five '+'-separated fields; fewer throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = line.split("\\+");
        // The -1 limit keeps a trailing empty field, so "ABC," gives an empty queueId. A part
        // without a comma still fails on ids[1].
        String[] ids = parts[4].split(",", -1);

        String type = parts[1];

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        String timestamp = parts[0];

        // On a parse failure the raw compact digits are kept as the timestamp.
        try {
            timestamp = destFormat.format(originalFormat.parse(parts[0]));
        } catch (ParseException e) {}
        
        String mshId = ids[0];
        String queueId = ids[1];
        String time = parts[2];
        String status = parts[3];

        return new MessageEventEntry(serverDesc, type, timestamp, mshId, queueId, time, status);
    }

    public String toLine()
    {
        // Removing dashes, colons, dots and spaces turns the display timestamp back into the
        // compact yyyyMMddHHmmssSSS digits that fromLine reads.
        return (
            this.timestamp.replaceAll("[-:. ]", "") +
            "+" +
            type +
            "+" +
            time +
            "+" +
            status +
            "+" +
            mshId +
            "," +
            queueId
        );

    }
}
