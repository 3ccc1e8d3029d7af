/*
 * Renders a message-processing log as a styled HTML page for the events content panel. proceed
 * pulls single values with RegexHelper.get lookaround patterns and repeated entries with
 * case-insensitive Matcher loops. It emits fixed sections in order: message, macros, envelope,
 * headers, attachments, processing time with an event table, and handler status. Every extracted
 * value passes through escapeMarkup before it is formatted into a cell, and transformAttachments
 * builds its section separately so that a subclass can replace it.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msh.app.lib.ui.panel.content.events.iface.ITransformMessageLog;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;

public class TransformXmlMessageLogToHtml implements ITransformMessageLog {
    @Override
    public String proceed(String log) {
        // A null or empty log is handed back unchanged, so callers get no HTML skeleton for it.
        if (log == null || log.isEmpty())
                return log;


        String messageID = RegexHelper.get(log, "(?<=message\\sid=\")[A-Z0-9]+(?=\")");
        String queueID = RegexHelper.get(log, "(?<=queueId=\")[A-Z0-9]+(?=\")");
        // The size lookbehind embeds the already-found ids literally, so it only matches a size
        // attribute that directly follows that exact id and queueId pair; for message id="A1"
        // queueId="Q2" size="1234" it yields "1234".
        String messageSize = RegexHelper.get(log, String.format("(?<=message\\sid=\"%s\"\\squeueId=\"%s\"\\ssize=\")\\d*(?=\")", messageID, queueID));

        StringBuilder html = new StringBuilder();
        html.append("<body style='font-family:Arial; font-size:10px'>");
        html.append("<h1 style='font-size:12px;'>Message</h1>");
        html.append("<table style='margin-left:0px;'>");
        html.append(String.format("<tr><td style='width:150px;'>ID</td><td>%s</td></tr>", escapeMarkup(messageID)));
        html.append(String.format("<tr><td>queueID</td><td>%s</td></tr>", escapeMarkup(queueID)));
        // A null size gets a readable placeholder rather than a formatted value.
        if (messageSize != null)
            html.append(String.format("<tr><td>Size</td><td>%s bytes</td></tr>", escapeMarkup(messageSize)));
        else
            html.append("<tr><td>Size</td><td>(unknown)</td></tr>");
        html.append("</table>");

        html.append("<h1 style='font-size:12px;'>Macros</h1>");
        html.append("<table style='margin-left:0px;'>");

        // The reluctant quoted groups stop at the first closing quote, and each name/value pair
        // found anywhere in the log becomes one row.
        Pattern pattern = Pattern.compile("macro\\s+name=\"([^\"]*?)\"\\s+value=\"([^\"]*?)\"", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(log);
        while (matcher.find())
            html.append(String.format("<tr><td style='width:150px;'>%s</td><td>%s</td></tr>", escapeMarkup(matcher.group(1)), escapeMarkup(matcher.group(2))));
        html.append("</table>");

        html.append("<h1 style='font-size:12px;'>Envelope</h1>");
        html.append("<table style='margin-left:0px;'>");
        // The sender is whatever sits inside from( ... ) right after envelope participants=, up to
        // the first closing parenthesis.
        String from = RegexHelper.get(log, "(?<=envelope participants=\"from\\()[^)]*?(?=\\))");
        html.append(String.format("<tr><td style='width:150px;'>From</td><td>%s</td></tr>", escapeMarkup(from)));

        // This scans the whole log, so every to( ... ) occurrence adds its own To row, one per
        // recipient.
        pattern = Pattern.compile("to\\(([^)]*?)\\)", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(log);
        while (matcher.find())
            html.append(String.format("<tr><td>To</td><td>%s</td></tr>", escapeMarkup(matcher.group(1))));

        html.append("</table>");

        html.append("<h1 style='font-size:12px;'>Headers</h1>");
        html.append("<table style='margin-left:0px;' cellspacing=1>");
        html.append("<tr style='font-weight:bold;'><td style='width:150px; background-color:#dddddd;' valign=top>Name</td><td style='background-color:#dddddd;'>Value</td></tr>");
        pattern = Pattern.compile("header\\s+name=\"([^\"]*?)\"\\s+value=\"([^\"]*?)\"", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(log);
        while (matcher.find())
            html.append(String.format("<tr><td style='width:150px; background-color:#f5f5f5;' valign=top>%s</td><td style='background-color:#f5f5f5;'>%s</td></tr>", escapeMarkup(matcher.group(1)), escapeMarkup(matcher.group(2))));
        html.append("</table>");

        String attachmentsSection = transformAttachments(log);
        if (attachmentsSection != null)
            html.append(attachmentsSection);

        html.append("<h1 style='font-size:12px;'>Processing</h1>");
        html.append("<table style='margin-left:0px;'>");
        String processingTime = RegexHelper.get(log, "(?<=processing\\stime=\")\\d+\\sms(?=\")");
        html.append(String.format("<tr><td style='width:150px;'>Processing Time</td><td>%s</td></tr>", escapeMarkup(processingTime)));
        html.append("</table>");

        html.append("<br/>");

        html.append("<table style='margin-left:0px; width:100%;' cellspacing=1>");
        html.append("<tr style='font-weight:bold;'><td style='width:30px; background-color:#dddddd;'>No</td><td style='width:50px; background-color:#dddddd;'>Type</td><td style='width:110px; background-color:#dddddd;'>Time</td><td style='background-color:#dddddd;'>Info</td></tr>");

        // Group 4 captures the element text up to the next '<'. The row prints its columns as num,
        // type, time, info, which differs from the capture order num, time, type.
        pattern = Pattern.compile("event\\s+num=\"([^\"]*?)\"\\s+time=\"([^\"]*?)\"\\s+type=\"([^\"]*?)\">([^<]*?)<", Pattern.CASE_INSENSITIVE);
        matcher=pattern.matcher(log);
        while (matcher.find())
        {
            String type = matcher.group(3);
            String color = "";

            // Exception events are tinted red, whatever the letter case of the type attribute.
            if (StringHelper.equalsIgnoreCase(type, "exception"))
                color = "style='color:red;'";

            html.append(String.format("<tr %s><td valign=top style='background-color:#f5f5f5;'>%s</td><td valign=top style='background-color:#f5f5f5;'>%s</td><td valign=top style='background-color:#f5f5f5;'>%s</td><td style='background-color:#f5f5f5;'>%s</td></tr>",
                    color, escapeMarkup(matcher.group(1)), escapeMarkup(type), escapeMarkup(matcher.group(2)), escapeMarkup(matcher.group(4))));
        }

        html.append("</table>");

        html.append("<h1 style='font-size:12px;'>Handler Status</h1>");
        html.append("<table style='margin-left:0px;'>");
        String handlerStatus = RegexHelper.get(log, "(?<=<status>)\\w+(?=</status>)");
        html.append(String.format("<tr><td style='width:150px;'>Status</td><td>%s</td></tr>", escapeMarkup(handlerStatus)));
        html.append("</table>");

        html.append("</body>");
        return html.toString();
    }

    /**
     * Null passes through as null. Otherwise angle brackets and both quote characters become
     * entities, so log text cannot open tags or end the single-quoted attributes used in this
     * markup.
     */
    private static String escapeMarkup(String value) {
        if (value == null)
            return null;
        return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public String getContentType() {
        return "text/html";
    }


    /**
     * Builds the attachments heading, a summary table and, when the count is nonzero, one row per
     * attachment element. The shown body never returns null.
     */
    protected String transformAttachments(String log) {
        StringBuilder html = new StringBuilder();
        html.append("<h1 style='font-size:12px;'>Attachments</h1>");
        String attachCount = RegexHelper.get(log, "(?<=attachments\\scount=\")\\d+(?=\")");
        // A missing count falls back to "0". That value is also spliced into the total-size
        // pattern, which then matches only total-size directly after count="0".
        attachCount = attachCount == null ? "0" : attachCount;
        // With count="2" total-size="500" in the log, this yields "500"; with no such pair it ends
        // up "0" below.
        String attachTotalSize = RegexHelper.get(log, "(?<=attachments count=\"" + attachCount + "\" total-size=\")\\d+(?=\")");
        attachTotalSize = attachTotalSize == null ? "0" : attachTotalSize;

        html.append("<table style='margin-left:0px;'>");
        html.append(String.format("<tr><td  style='width:150px;'>Count</td><td>%s</td></tr>", escapeMarkup(attachCount)));
        html.append(String.format("<tr><td>Total Size</td><td>%s bytes</td></tr>", escapeMarkup(attachTotalSize)));
        html.append("</table>");

        html.append("<br/>");

        // The per-file table is only built when the count text is not "0"; its rows come from the
        // attachment elements actually found, not from the count.
        if (!StringHelper.equalsIgnoreCase(attachCount, "0")) {
            html.append("<table style='margin-left:0px;' cellspacing=2>");
            html.append("<tr style='font-weight:bold;'><td style='width:30px; background-color:#dddddd'>No</td><td style='width:100px; background-color:#dddddd'>Size (bytes)</td><td style='width:100px; background-color:#dddddd'>Content Type</td><td style='background-color:#dddddd'>File Name</td></tr>");

            Pattern pattern = Pattern.compile("attachment\\s+content-type=\"([^\"]*?)\"\\s+filename=\"([^\"]*?)\"\\s+size=\"([^\"]*?)\"", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(log);
            int count = 0;
            while (matcher.find()) {
                count++;
                // The array follows the column order: a running number from 1, then size, content
                // type and filename, taken from groups 3, 1 and 2.
                Object[] values = new Object[4];
                values[0] = count;
                values[1] = escapeMarkup(matcher.group(3));
                values[2] = escapeMarkup(matcher.group(1));
                values[3] = escapeMarkup(matcher.group(2));
                html.append(String.format("<tr><td style='background-color:#f5f5f5;'>%d</td><td style='background-color:#f5f5f5;'>%s</td><td style='background-color:#f5f5f5;'>%s</td><td style='background-color:#f5f5f5;'>%s</td></tr>", values));
            }

            html.append("</table>");
        }
        return html.toString();
    }

}
