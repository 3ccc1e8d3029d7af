/*
 * Adapts db-scheduler's JDBC access to SQLite: row limits use a LIMIT clause, and instants are
 * stored as integer epoch milliseconds.
 */
package msh.app.lib.scheduler;

import com.github.kagkarlsson.scheduler.jdbc.DefaultJdbcCustomization;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;

public class SqliteJdbcCustomization extends DefaultJdbcCustomization {

    public SqliteJdbcCustomization() {
        super(true);
    }

    @Override
    public String getQueryLimitPart(int limit) {
        return " LIMIT " + limit;
    }

    @Override
    public Instant getInstant(ResultSet rs, String columnName) throws SQLException {
        long epochMillis = rs.getLong(columnName);
        // getLong returns 0 for SQL NULL, so wasNull is checked to avoid reading a missing time as
        // the 1970 epoch.
        return rs.wasNull() ? null : Instant.ofEpochMilli(epochMillis);
    }

    @Override
    public void setInstant(PreparedStatement ps, int index, Instant value) throws SQLException {
        if (value == null) {
            // Null is written with an INTEGER type, matching how non-null instants are stored.
            ps.setNull(index, Types.INTEGER);
        } else {
            ps.setLong(index, value.toEpochMilli());
        }
    }
}
