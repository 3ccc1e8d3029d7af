/*
 * Defines storage for group attribute records: wipe everything, save one or many, delete one or
 * many by id, and read all back.
 */
package msh.app.lib.userattributes.repository;

import java.util.Collection;

import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;

public interface GroupAttributesRepository {
    void clear();

    void save(GroupAttributes groupAttributes);

    void saveAll(Collection<GroupAttributes> groups);

    void delete(String id);

    void deleteAll(Collection<String> ids);

    GroupAttributesList findAll();
}
