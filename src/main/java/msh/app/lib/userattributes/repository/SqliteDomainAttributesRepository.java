/*
 * Persists domain attribute records, an id and a name, in the domain_attributes table of the
 * DataSource taken from the context. Each single-row operation opens its own connection and
 * statement and closes them through try-with-resources. The multi-row saveAll and deleteAll
 * instead hand the shared SQL text and a parameter binder to SqliteBatchExecutor. SQL failures are
 * logged and swallowed, so callers get no exception, and findAll may return a partial or empty
 * list.
 */
package msh.app.lib.userattributes.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Optional;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.lib.base.iface.IContext;

@Slf4j
public class SqliteDomainAttributesRepository implements DomainAttributesRepository {
    /**
     * INSERT OR REPLACE makes save an upsert: a row whose unique key collides with the new one is
     * removed and the new row inserted, instead of the insert failing.
     */
    private static final String SAVE_SQL = "INSERT OR REPLACE INTO domain_attributes (id, name) VALUES (?, ?)";

    private static final String DELETE_SQL = "DELETE FROM domain_attributes WHERE id = ?";

    private final DataSource dataSource;

    /**
     * orElseThrow raises NoSuchElementException at construction when the context holds no
     * DataSource, so a missing one fails here rather than on the first query.
     */
    public SqliteDomainAttributesRepository(final IContext context) {
        this.dataSource = Optional.ofNullable(context.get(DataSource.class)).map(DataSource.class::cast).orElseThrow();
    }

    @Override
    public void clear() {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("DELETE FROM domain_attributes")) {
            stmt.executeUpdate();
        } catch (SQLException e) {
            // The failure is only logged, so the caller cannot tell that the table was not
            // cleared.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void delete(final String id) {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(DELETE_SQL)) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void deleteAll(final Collection<String> ids) {
        // Uses the same DELETE_SQL as delete, with the lambda binding each id to its single
        // placeholder.
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                DELETE_SQL,
                ids,
                (stmt, id) -> stmt.setString(1, id)
        );
    }

    @Override
    public void save(final DomainAttributes domainAttributes) {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(SAVE_SQL)) {
            bindSave(stmt, domainAttributes);
            stmt.executeUpdate();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void saveAll(final Collection<DomainAttributes> domains) {
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                SAVE_SQL,
                domains,
                this::bindSave
        );
    }

    /**
     * Shared by save and saveAll so both bind in the column order of SAVE_SQL: id to parameter 1
     * and name to parameter 2.
     */
    private void bindSave(final PreparedStatement stmt, final DomainAttributes domainAttributes) throws SQLException {
        stmt.setString(1, domainAttributes.id());
        stmt.setString(2, domainAttributes.name());
    }

    @Override
    public DomainAttributesList findAll() {
        DomainAttributesList result = new DomainAttributesList();
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT id, name FROM domain_attributes");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                result.add(new DomainAttributes(rs.getString("id"), rs.getString("name")));
            }
        } catch (SQLException e) {
            // Rows read before the failure stay in result and are returned.
            log.error(e.getMessage(), e);
        }
        return result;
    }
}
