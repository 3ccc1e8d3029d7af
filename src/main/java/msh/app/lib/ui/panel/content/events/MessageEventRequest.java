package msh.app.lib.ui.panel.content.events;

import lombok.Getter;
import lombok.Setter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

/**
 * Asks one server for a single message event: the id goes out, and the processing log and the
 * bodies before and after processing come back.
 */
@Getter
@Setter
public class MessageEventRequest extends RequestAdapter {
    private String id;
    private String value;
    private String bodyBefore;
    private String bodyAfter;

    public MessageEventRequest(IServerDesc serverDesc) {
        super(serverDesc);
    }
}
