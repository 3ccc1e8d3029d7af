package msh.app.lib.ui.panel.content.userattributes;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

/**
 * Asks a server for its directory users, groups and domains; answered by a
 * DirectoryAttributesResponse.
 */
public class DirectoryAttributesRequest extends RequestAdapter {

    private DirectoryAttributesRequest(IServerDesc serverDesc) {
        super(serverDesc);
    }

    public static DirectoryAttributesRequest forServer(IServerDesc serverDesc) {
        return new DirectoryAttributesRequest(serverDesc);
    }
}
