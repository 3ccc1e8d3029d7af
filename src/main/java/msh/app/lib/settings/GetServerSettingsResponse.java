/*
 * Carries what reading a server's settings returns to the screens: the settings, the licence, its
 * id, and the user, group and domain attribute lists. Each of these is filled through the Lombok
 * setters after construction with the server descriptor.
 */
package msh.app.lib.settings;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.panel.datareq.RequestAdapter;

/**
 * A server's settings, licence and directory attribute lists, as read on connect.
 */
@Getter
@Setter
public class GetServerSettingsResponse extends RequestAdapter {

    /**
     * Typed as the full settings interface, where GetServerSettingsRequest holds only
     * IServerSettings.
     */
    private IPostfixMilterSettings settings;
    private ILicense license;
    private String licenseId;
    private UsersAttributesList usersAttributesList;
    private GroupAttributesList groupAttributesList;
    private DomainAttributesList domainAttributesList;

    public GetServerSettingsResponse(IServerDesc serverDesc) {
        super(serverDesc);
    }
}
