/*
 * Response carrying message event lines keyed by server for a filtered query. The constructor
 * always sets its type to UPDATE and stores the given map.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;
import java.util.Map;

import lombok.Getter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class MessageEventsByFilterResponse extends RequestAdapter {
    @Getter private final Map<IServerDesc, List<String>> eventsMap;

    public MessageEventsByFilterResponse(Map<IServerDesc, List<String>> eventsMap) {
        setType(EnumRequestType.UPDATE);
        this.eventsMap = eventsMap;
    }

}
