package t3.utils.scripting.completion.engine;

import t3.utils.connman.MongoConnection2;

/**
 * The live connection of the editor that hosts completion: the open connection, the database that
 * {@code db} stands for, how many documents are sampled for field names and how long the server may
 * take for one look-up.
 */
public class ConnectionSettings {
	private final MongoConnection2 connection;
	private final String database;
	private final int sampleSize;
	private final int maxTimeMs;

	public ConnectionSettings(MongoConnection2 connection, String database) {
		this(connection, database, 100, 3000);
	}

	public ConnectionSettings(MongoConnection2 connection, String database, int sampleSize, int maxTimeMs) {
		this.connection = connection;
		this.database = database;
		this.sampleSize = sampleSize;
		this.maxTimeMs = maxTimeMs;
	}

	/** Null when the editor has no open connection. */
	public MongoConnection2 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public int getMaxTimeMs() {
		return maxTimeMs;
	}
}
