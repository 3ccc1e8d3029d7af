/*
 * Response holding raw message event lines keyed by server, with its type set to UPDATE on
 * construction. MessageEventsTableModel.setCollection takes this same shape of map.
 */
package msh.app.lib.ui.panel.content.events;

import java.util.List;
import java.util.Map;

import lombok.Getter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class MessageEventsResponse extends RequestAdapter {
    @Getter
    private final Map<IServerDesc, List<String>> eventsMap;

    public MessageEventsResponse(Map<IServerDesc, List<String>> eventsMap) {
        setType(EnumRequestType.UPDATE);
        this.eventsMap = eventsMap;
    }

}
