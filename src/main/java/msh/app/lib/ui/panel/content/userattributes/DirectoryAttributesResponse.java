/*
 * Carries the result of a directory-attributes request: either the user, group and domain
 * attribute lists with type UPDATE, or the exception that made the request fail.
 */
package msh.app.lib.ui.panel.content.userattributes;

import lombok.Getter;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.panel.datareq.RequestAdapter;

public class DirectoryAttributesResponse extends RequestAdapter {
    @Getter
    private final UsersAttributesList usersAttributesList;
    @Getter
    private final GroupAttributesList groupAttributesList;
    @Getter
    private final DomainAttributesList domainAttributesList;

    public DirectoryAttributesResponse(UsersAttributesList usersAttributesList, GroupAttributesList groupAttributesList, DomainAttributesList domainAttributesList) {
        setType(EnumRequestType.UPDATE);
        this.usersAttributesList = usersAttributesList;
        this.groupAttributesList = groupAttributesList;
        this.domainAttributesList = domainAttributesList;
    }

    /**
     * Error form: each list is set to a new empty instance, so the getters never return null even
     * when the request failed.
     */
    public DirectoryAttributesResponse(Exception ex) {
        setException(ex);
        this.usersAttributesList = new UsersAttributesList();
        this.groupAttributesList = new GroupAttributesList();
        this.domainAttributesList = new DomainAttributesList();
    }
}
