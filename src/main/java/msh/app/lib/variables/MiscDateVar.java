/*
 * Formats the current time, using the placeholder's argument as the pattern for
 * DateHelper.getDateFormat.
 */
package msh.app.lib.variables;

import java.util.Date;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.DateHelper;

public class MiscDateVar extends AbstractVariable {
    public static final String PLACEHOLDER = "date";

    @Override
    public String getName() {
        return PLACEHOLDER;
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        String dateFormat = "";
        // A new Date is taken on every call, so two date placeholders in one template may differ.
        // Any exception from formatting yields an empty string.
        try {
            dateFormat = DateHelper.getDateFormat(new Date(), var);
        } catch (Exception ignored) {
        }
        return dateFormat;
    }
}
