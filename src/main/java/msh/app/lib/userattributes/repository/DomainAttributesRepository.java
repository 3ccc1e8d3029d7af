/*
 * Defines storage for domain attribute records: wipe everything, save one or many, delete one or
 * many by id, and read all back.
 */
package msh.app.lib.userattributes.repository;

import java.util.Collection;

import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;

public interface DomainAttributesRepository {
    void clear();

    void save(DomainAttributes domainAttributes);

    void saveAll(Collection<DomainAttributes> domains);

    void delete(String id);

    void deleteAll(Collection<String> ids);

    DomainAttributesList findAll();
}
