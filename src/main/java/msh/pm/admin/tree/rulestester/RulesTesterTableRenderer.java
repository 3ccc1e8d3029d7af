/*
 * Draws one test message per row as a two-line panel: the subject with its sent date on the right,
 * then a dimmer line with sender and recipients. The message is fetched from RulesTesterTableModel
 * by row, and the subject is cut with an ellipsis so that it and the date fit the current column
 * width. A new set of components is built on every call, so nothing is shared between cells.
 */
package msh.pm.admin.tree.rulestester;

import static java.util.Optional.ofNullable;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import msh.app.lib.MailAddress;
import msh.app.lib.rulestester.TestMessage;
import msh.lib.base.helpers.DateHelper;

public class RulesTesterTableRenderer implements TableCellRenderer {

    private static final int PADDING_H = 8;


    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
    ) {
        var model = (RulesTesterTableModel)table.getModel();
        // The value argument holds only the sender, so the full message is read from the model by
        // row.
        var message = model.getItemAt(row);

        var fg = isSelected
                ? UIManager.getColor("Table.selectionForeground")
                : UIManager.getColor("Table.foreground");
        // Unselected rows draw the date and detail text in the foreground colour at partial alpha;
        // selected rows keep the full selection colours.
        var dimFg = isSelected ? fg : dimColor(fg);
        var bg = isSelected
                ? UIManager.getColor("Table.selectionBackground")
                : UIManager.getColor("Table.background");

        var dateFont = table.getFont().deriveFont(table.getFont().getSize() - 1f);
        var sentDateText = formatSentDate(message);

        var dateLabel = new JLabel(sentDateText);
        dateLabel.setFont(dateFont);
        dateLabel.setForeground(dimFg);

        var subjectFont = table.getFont();
        var colWidth = table.getColumnModel().getColumn(column).getWidth();
        var dateWidth = isNotBlank(sentDateText)
                ? table.getFontMetrics(dateFont).stringWidth(sentDateText) + PADDING_H
                : 0;
        // Space left for the subject: e.g. a 400-pixel column with a date 112 pixels wide gives
        // 400 - 120 - 16 - 4 = 260; without a date, only the padding and 4 pixels are subtracted.
        var availableForSubject = colWidth - dateWidth - (PADDING_H * 2) - 4;

        var subjectLabel = new JLabel(truncate(subjectText(message), table, subjectFont, availableForSubject));
        subjectLabel.setFont(subjectFont);
        subjectLabel.setForeground(fg);

        var topRow = new JPanel(new BorderLayout(PADDING_H, 0));
        topRow.setOpaque(false);
        topRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        topRow.add(subjectLabel, BorderLayout.CENTER);
        topRow.add(dateLabel, BorderLayout.EAST);

        var detailFont = table.getFont().deriveFont(table.getFont().getSize() - 1f);
        var detailLabel = new JLabel(detailText(message));
        detailLabel.setFont(detailFont);
        detailLabel.setForeground(dimFg);
        detailLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(4, PADDING_H, 4, PADDING_H));
        panel.setOpaque(true);
        panel.setBackground(bg);
        panel.add(topRow);
        panel.add(detailLabel);

        return panel;
    }


    private String formatSentDate(TestMessage message) {
        return ofNullable(message.sentDate())
                .map(DateHelper::getSystemDateTimeFormat)
                .orElse("");
    }


    private String subjectText(TestMessage message) {
        return isNotBlank(message.subject()) ? message.subject() : "(no subject)";
    }


    /**
     * Drops one character at a time until the text plus "..." fits; if even "..." alone is too
     * wide, the loop stops at the empty string and returns just "...".
     */
    private String truncate(String text, JTable table, Font font, int available) {
        var fm = table.getFontMetrics(font);
        if (fm.stringWidth(text) <= available) {
            return text;
        }
        var result = text;
        while (!result.isEmpty() && fm.stringWidth(result + "...") > available) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }


    /**
     * Empty when both sender and recipients are blank; with recipients but no sender, the text
     * starts with the separator.
     */
    private String detailText(TestMessage message) {
        var sb = new StringBuilder();
        if (isNotBlank(message.from())) {
            sb.append("From: ").append(message.from());
        }
        if (isNotBlank(message.to())) {
            sb.append("  |  To: ").append(formatRecipients(message.to()));
        }
        return sb.toString();
    }


    /**
     * One address or none keeps the original text, trimmed; e.g. three parsed recipients give the
     * first one in Unicode form followed by " (+2)".
     */
    static String formatRecipients(String addresses) {
        var recipients = MailAddress.parseRecipients(addresses);
        if (recipients.size() <= 1) {
            return addresses.trim();
        }
        return recipients.getFirst().toUnicodeString() + " (+" + (recipients.size() - 1) + ")";
    }


    private Color dimColor(Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 140);
    }

}
