/*
 * Request for message events from several servers at once. It passes null as the single server to
 * the base class, and the list names the servers instead.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;

import lombok.Getter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class MessageEventsRequest extends RequestAdapter {
    @Getter
    private final List<IServerDesc> serverDescList;

    public MessageEventsRequest(List<IServerDesc> serverDescList) {
        super(null);
        this.serverDescList = serverDescList;
    }

}
