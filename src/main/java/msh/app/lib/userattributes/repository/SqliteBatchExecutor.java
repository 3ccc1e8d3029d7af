package msh.app.lib.userattributes.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs one statement for every item of a collection as a single batch in one transaction. Like
 * the repositories, it logs SQL errors instead of throwing them; a failed batch is rolled back.
 */
@Slf4j
final class SqliteBatchExecutor {

    /**
     * Sets the parameters of the statement for one item.
     */
    @FunctionalInterface
    interface StatementBinder<T> {
        void bind(PreparedStatement stmt, T item) throws SQLException;
    }

    private SqliteBatchExecutor() {
    }

    static <T> void executeBatch(final DataSource dataSource, final String sql,
            final Collection<T> items, final StatementBinder<T> binder) {
        if (items.isEmpty()) {
            return;
        }
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (T item : items) {
                    binder.bind(stmt, item);
                    stmt.addBatch();
                }
                stmt.executeBatch();
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

}
