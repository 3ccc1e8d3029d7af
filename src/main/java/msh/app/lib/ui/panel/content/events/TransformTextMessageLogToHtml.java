/*
 * Passes the message log text through unchanged and reports it as plain text content.
 */
package msh.app.lib.ui.panel.content.events;

import msh.app.lib.ui.panel.content.events.iface.ITransformMessageLog;

public class TransformTextMessageLogToHtml implements ITransformMessageLog {
    @Override
    public String proceed(String log) {
        return log;
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }
}
