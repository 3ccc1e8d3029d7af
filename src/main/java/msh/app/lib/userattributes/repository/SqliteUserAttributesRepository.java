/*
 * Persists user attribute records, a flat set of profile fields plus aliases and a photo, in the
 * user_attributes table of the DataSource from the context. bindSave maps a record onto the 25
 * placeholders of SAVE_SQL, both for save and for the batch in saveAll. findAll selects every
 * column and uses columnSet and column to read only those the table actually has. Single-row calls
 * open and close their own connection, multi-row calls go through SqliteBatchExecutor, and SQL
 * errors are logged, not thrown.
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

import msh.app.lib.userattributes.Aliases;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;

@Slf4j
public class SqliteUserAttributesRepository implements UserAttributesRepository {
    /**
     * Lists twenty-five columns in the order bindSave numbers its parameters, so adding a field
     * means changing this list, the placeholder count and bindSave together. INSERT OR REPLACE
     * turns a key collision into a replacement of the old row.
     */
    private static final String SAVE_SQL = "INSERT OR REPLACE INTO user_attributes (id, email, first_name, last_name, display_name, notes, phone_number, mobile_number, street_address, city, postal_code, country, job_title, department, company, employee_id, middle_initial, description, home_phone, pager, fax_number, office, state, aliases, photo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String DELETE_SQL = "DELETE FROM user_attributes WHERE id = ?";

    private final DataSource dataSource;

    public SqliteUserAttributesRepository(final IContext context) {
        // Throws NoSuchElementException when the context has no DataSource.
        this.dataSource = Optional.ofNullable(context.get(DataSource.class)).map(DataSource.class::cast).orElseThrow();
    }

    @Override
    public void clear() {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("DELETE FROM user_attributes")) {
            stmt.executeUpdate();
        } catch (SQLException e) {
            // The failure is only logged, so the caller cannot tell that the table is unchanged.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void delete(final String id) {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(DELETE_SQL)) {
            stmt.setString(1, id);
            // An id with no matching row changes nothing and raises no error.
            stmt.executeUpdate();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void deleteAll(final Collection<String> ids) {
        // Reuses DELETE_SQL, binding each id to the single placeholder.
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                DELETE_SQL,
                ids,
                (stmt, id) -> stmt.setString(1, id)
        );
    }

    @Override
    public void save(final UserAttributes userAttributes) {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(SAVE_SQL)) {
            bindSave(stmt, userAttributes);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // A failed save is only logged, so the record is silently not stored.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void saveAll(final Collection<UserAttributes> usersAttributes) {
        // Binds each record with the same bindSave as save, so single and batch writes produce
        // identical rows.
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                SAVE_SQL,
                usersAttributes,
                this::bindSave
        );
    }

    /**
     * Parameter indices are 1-based and must match the column order of SAVE_SQL. Index 24 stores
     * the aliases as one string via Aliases.join, and index 25 holds the photo.
     */
    private void bindSave(final PreparedStatement stmt, final UserAttributes userAttributes) throws SQLException {
        stmt.setString(1, userAttributes.id());
        stmt.setString(2, userAttributes.email());
        stmt.setString(3, userAttributes.firstName());
        stmt.setString(4, userAttributes.lastName());
        stmt.setString(5, userAttributes.displayName());
        stmt.setString(6, userAttributes.notes());
        stmt.setString(7, userAttributes.phoneNumber());
        stmt.setString(8, userAttributes.mobileNumber());
        stmt.setString(9, userAttributes.streetAddress());
        stmt.setString(10, userAttributes.city());
        stmt.setString(11, userAttributes.postalCode());
        stmt.setString(12, userAttributes.country());
        stmt.setString(13, userAttributes.jobTitle());
        stmt.setString(14, userAttributes.department());
        stmt.setString(15, userAttributes.company());
        stmt.setString(16, userAttributes.employeeId());
        stmt.setString(17, userAttributes.middleInitial());
        stmt.setString(18, userAttributes.description());
        stmt.setString(19, userAttributes.homePhone());
        stmt.setString(20, userAttributes.pager());
        stmt.setString(21, userAttributes.faxNumber());
        stmt.setString(22, userAttributes.office());
        stmt.setString(23, userAttributes.state());
        stmt.setString(24, Aliases.join(userAttributes.aliases()));
        stmt.setString(25, userAttributes.photo());
    }

    /**
     * Uses SELECT * with a column check instead of a fixed column list. A table lacking some
     * column, say photo, therefore still loads, with that field null, where a named column list
     * would make the query fail.
     */
    @Override
    public UsersAttributesList findAll() {
        UsersAttributesList result = new UsersAttributesList();
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT * FROM user_attributes");
             ResultSet rs = stmt.executeQuery()) {
            // Computed once from the metadata before the loop, since every row has the same
            // columns.
            var columns = columnSet(rs);
            while (rs.next()) {
                result.add(UserAttributes.builder()
                        .id(column(rs, columns, "id"))
                        .email(column(rs, columns, "email"))
                        .firstName(column(rs, columns, "first_name"))
                        .lastName(column(rs, columns, "last_name"))
                        .displayName(column(rs, columns, "display_name"))
                        .notes(column(rs, columns, "notes"))
                        .phoneNumber(column(rs, columns, "phone_number"))
                        .mobileNumber(column(rs, columns, "mobile_number"))
                        .streetAddress(column(rs, columns, "street_address"))
                        .city(column(rs, columns, "city"))
                        .postalCode(column(rs, columns, "postal_code"))
                        .country(column(rs, columns, "country"))
                        .jobTitle(column(rs, columns, "job_title"))
                        .department(column(rs, columns, "department"))
                        .company(column(rs, columns, "company"))
                        .employeeId(column(rs, columns, "employee_id"))
                        .middleInitial(column(rs, columns, "middle_initial"))
                        .description(column(rs, columns, "description"))
                        .homePhone(column(rs, columns, "home_phone"))
                        .pager(column(rs, columns, "pager"))
                        .faxNumber(column(rs, columns, "fax_number"))
                        .office(column(rs, columns, "office"))
                        .state(column(rs, columns, "state"))
                        .aliases(Aliases.split(column(rs, columns, "aliases")))
                        .photo(column(rs, columns, "photo"))
                        .build());
            }
        } catch (SQLException e) {
            // Records built before the error are still returned.
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Lowercases the result set's column labels with Locale.ROOT. Lookups by the lowercase names
     * in findAll then match labels in any case, and locale casing rules such as the Turkish dotted
     * i cannot alter them.
     */
    private static java.util.Set<String> columnSet(final ResultSet rs) throws SQLException {
        var metaData = rs.getMetaData();
        java.util.Set<String> result = new java.util.HashSet<>();
        // JDBC numbers columns from 1 through getColumnCount inclusive.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            result.add(metaData.getColumnLabel(i).toLowerCase(java.util.Locale.ROOT));
        }
        return result;
    }

    // Reads the column only if the result set has it; otherwise null.
    private static String column(final ResultSet rs, final java.util.Set<String> columns, final String name) throws SQLException {
        // name must be passed in lowercase, because columnSet stores lowercased labels; a
        // mixed-case name would always miss and return null.
        return columns.contains(name) ? rs.getString(name) : null;
    }
}
