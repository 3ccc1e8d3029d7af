/*
 * Request to a server for the general events of a named file. The filename is fixed at
 * construction, while the events list starts null and is filled through its setter once the data
 * is available.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class GeneralEventsRequest extends RequestAdapter {
    private final String filename;
    private List<String> generalEvents;

    public GeneralEventsRequest(IServerDesc serverDesc, String filename) {
        super(serverDesc);
        this.filename = filename;
    }

    public List<String> getGeneralEvents() {
        return this.generalEvents;
    }

    public void setGeneralEvents(List<String> generalEvents) {
        this.generalEvents = generalEvents;
    }

    public String getFilename() {
        return filename;
    }
}
