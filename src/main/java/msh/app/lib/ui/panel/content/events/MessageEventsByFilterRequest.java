/*
 * Request for the message events that match a filter string across several servers. Lombok
 * generates the constructor that takes the server list and the filter.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

@RequiredArgsConstructor
public class MessageEventsByFilterRequest extends RequestAdapter {
    @Getter private final List<IServerDesc> serverDescList;
    @Getter private final String filter;
}
