/*
 * Persists group attribute records in the group_attributes table, taking its ObjectMapper and
 * DataSource from the context at construction. Writes go through bindSave, which flattens the
 * member id list to JSON text and the aliases through Aliases.join. findAll reverses both with
 * deserializeMemberIds and Aliases.split, so the two sides must stay in step. Single-row calls use
 * their own connection, multi-row calls hand SAVE_SQL or DELETE_SQL with a binder to
 * SqliteBatchExecutor, and SQL errors are logged rather than thrown.
 */
package msh.app.lib.userattributes.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.userattributes.Aliases;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.lib.base.iface.IContext;

@Slf4j
public class SqliteGroupAttributesRepository implements GroupAttributesRepository {
    /**
     * INSERT OR REPLACE turns a key collision into a replacement of the old row; bindSave fills
     * the five placeholders in this column order.
     */
    private static final String SAVE_SQL = "INSERT OR REPLACE INTO group_attributes (id, email, name, member_ids, aliases) VALUES (?, ?, ?, ?, ?)";

    private static final String DELETE_SQL = "DELETE FROM group_attributes WHERE id = ?";

    private final ObjectMapper objectMapper;
    private final DataSource dataSource;

    /**
     * Each lookup throws NoSuchElementException if the context lacks the entry, so the repository
     * is never built with only one of the two.
     */
    public SqliteGroupAttributesRepository(final IContext context) {
        this.objectMapper = Optional.ofNullable(context.get(ObjectMapper.class)).map(ObjectMapper.class::cast).orElseThrow();
        this.dataSource = Optional.ofNullable(context.get(DataSource.class)).map(DataSource.class::cast).orElseThrow();
    }

    @Override
    public void clear() {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("DELETE FROM group_attributes")) {
            stmt.executeUpdate();
        } catch (SQLException e) {
            // Errors are logged only; the caller sees no failure.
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
        // Reuses DELETE_SQL, with the lambda binding each id to the single placeholder.
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                DELETE_SQL,
                ids,
                (stmt, id) -> stmt.setString(1, id)
        );
    }

    @Override
    public void save(final GroupAttributes groupAttributes) {
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(SAVE_SQL)) {
            bindSave(stmt, groupAttributes);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // A failed save is only logged, so the group is silently not stored.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void saveAll(final Collection<GroupAttributes> groups) {
        SqliteBatchExecutor.executeBatch(
                this.dataSource,
                SAVE_SQL,
                groups,
                this::bindSave
        );
    }

    private void bindSave(final PreparedStatement stmt, final GroupAttributes groupAttributes) throws SQLException {
        stmt.setString(1, groupAttributes.id());
        stmt.setString(2, groupAttributes.email());
        stmt.setString(3, groupAttributes.name());
        // member_ids holds a JSON array, so a member list of u1 and u2 is stored as ["u1","u2"].
        stmt.setString(4, serializeMemberIds(groupAttributes.memberIds()));
        stmt.setString(5, Aliases.join(groupAttributes.aliases()));
    }

    @Override
    public GroupAttributesList findAll() {
        GroupAttributesList result = new GroupAttributesList();
        try (Connection conn = this.dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT id, email, name, member_ids, aliases FROM group_attributes");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                // Builds each record from the same five fields bindSave writes, decoding
                // member_ids and aliases back into their list forms.
                result.add(new GroupAttributes(
                        rs.getString("id"),
                        rs.getString("email"),
                        rs.getString("name"),
                        deserializeMemberIds(rs.getString("member_ids")),
                        Aliases.split(rs.getString("aliases"))
                ));
            }
        } catch (SQLException e) {
            // Rows built before the failure stay in result and are returned.
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * If Jackson cannot serialise the list, the row is still written with the empty JSON array
     * "[]", so the member ids are lost rather than the save failing.
     */
    private String serializeMemberIds(final java.util.List<String> memberIds) {
        try {
            return this.objectMapper.writeValueAsString(memberIds);
        } catch (JsonProcessingException e) {
            log.error(e.getMessage(), e);
            return "[]";
        }
    }

    /**
     * Null or blank column text yields an immutable empty list. Malformed JSON is logged and also
     * yields an empty list, so one bad value does not abort findAll.
     */
    private java.util.List<String> deserializeMemberIds(final String json) {
        if (Objects.isNull(json) || json.isBlank()) {
            return java.util.List.of();
        }
        try {
            // The anonymous TypeReference subclass keeps the List<String> element type at runtime,
            // which a plain List.class could not convey to Jackson.
            return this.objectMapper.readValue(json, new TypeReference<java.util.List<String>>() {
            });
        } catch (JsonProcessingException e) {
            log.error(e.getMessage(), e);
            return java.util.List.of();
        }
    }
}
