package msh.app.lib.directoryservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public final class DirectoryServiceCacheDataSourceFactory {

	private static final String DATABASE_FILE_NAME = "directory-service-cache.db";
	private static final int BUSY_TIMEOUT_MS = 30_000;
	/** The cache tables, created when missing. */
	private static final String SCHEMA_RESOURCE = "directory-service-cache.sql";

	private DirectoryServiceCacheDataSourceFactory() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	/**
	 * The database file lives in the given users directory; WAL mode lets readers work during a
	 * write, and the busy timeout makes a locked database wait up to 30 seconds before failing.
	 * The cache tables are created on the first open.
	 */
	public static DataSource create(Path usersDirPath) {
		final SQLiteConfig config = new SQLiteConfig();
		config.setJournalMode(SQLiteConfig.JournalMode.WAL);
		config.setBusyTimeout(BUSY_TIMEOUT_MS);
		final SQLiteDataSource ds = new SQLiteDataSource(config);
		ds.setUrl("jdbc:sqlite:" + usersDirPath.resolve(DATABASE_FILE_NAME).toAbsolutePath());
		createSchema(ds);
		return ds;
	}

	private static void createSchema(DataSource ds) {
		try (InputStream in = DirectoryServiceCacheDataSourceFactory.class.getResourceAsStream(SCHEMA_RESOURCE);
				Connection conn = ds.getConnection();
				Statement stmt = conn.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.isBlank()) {
					stmt.execute(sql);
				}
			}
		} catch (IOException | SQLException e) {
			throw new IllegalStateException("Cannot create the directory service cache tables", e);
		}
	}

}
