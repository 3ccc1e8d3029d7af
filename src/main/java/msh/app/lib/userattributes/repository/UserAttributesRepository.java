/*
 * Defines storage for user attribute records: wipe everything, save one or many, delete one or
 * many by id, and read all back.
 */
package msh.app.lib.userattributes.repository;

import java.util.Collection;

import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;

public interface UserAttributesRepository {
    void clear();

    void save(UserAttributes userAttributes);

    void saveAll(Collection<UserAttributes> usersAttributes);

    void delete(String id);

    void deleteAll(Collection<String> ids);

    UsersAttributesList findAll();
}
