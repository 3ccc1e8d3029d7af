/*
 * Request to a server for the events of a named file. The filename is fixed at construction, and
 * the events list stays null until setEvents stores the data read for it.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class SettingsEventsRequest extends RequestAdapter {
    private final String filename;
    private List<String> generalEvents;

    public SettingsEventsRequest(IServerDesc serverDesc, String filename) {
        super(serverDesc);
        this.filename = filename;
    }

    public List<String> getEvents() {
        return this.generalEvents;
    }

    public void setEvents(List<String> events) {
        this.generalEvents = events;
    }

    public String getFilename() {
        return filename;
    }
}
