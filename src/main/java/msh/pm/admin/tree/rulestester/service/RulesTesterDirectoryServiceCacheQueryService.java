/*
 * Answers directory-service cache queries with the three attribute lists passed to the
 * constructor, returning the same stored instances on every call.
 */
package msh.pm.admin.tree.rulestester.service;

import lombok.RequiredArgsConstructor;

import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;

@RequiredArgsConstructor
public class RulesTesterDirectoryServiceCacheQueryService implements DirectoryServiceCacheQueryService {

	/**
	 * Final fields set once by the Lombok-generated constructor, whose parameters follow
	 * declaration order: users, groups, domains.
	 */
	private final UsersAttributesList usersAttributesList;
	private final GroupAttributesList groupAttributesList;
	private final DomainAttributesList domainAttributesList;

	@Override
	public UsersAttributesList getUsersAttributesList() {
		return usersAttributesList;
	}

	@Override
	public GroupAttributesList getGroupAttributesList() {
		return groupAttributesList;
	}

	@Override
	public DomainAttributesList getDomainAttributesList() {
		return domainAttributesList;
	}
}
