package msh.app.lib.directoryservice;

import java.nio.file.Path;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public final class DirectoryServiceCacheDataSourceFactory {

	private static final String DATABASE_FILE_NAME = "directory-service-cache.db";
	private static final int BUSY_TIMEOUT_MS = 30_000;

	private DirectoryServiceCacheDataSourceFactory() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	/**
	 * The database file lives in the given users directory; WAL mode lets readers work during a
	 * write, and the busy timeout makes a locked database wait up to 30 seconds before failing.
	 */
	public static DataSource create(Path usersDirPath) {
		final SQLiteConfig config = new SQLiteConfig();
		config.setJournalMode(SQLiteConfig.JournalMode.WAL);
		config.setBusyTimeout(BUSY_TIMEOUT_MS);
		final SQLiteDataSource ds = new SQLiteDataSource(config);
		ds.setUrl("jdbc:sqlite:" + usersDirPath.resolve(DATABASE_FILE_NAME).toAbsolutePath());
		return ds;
	}

}
