package t3.utils.scripting.completion.engine;

import t3.utils.connman.MongoConnection2;

/** The live connection of the editor that hosts completion and the database that {@code db} stands for. */
public class ConnectionSettings {
	private final MongoConnection2 connection;
	private final String database;

	/**
	 * Stores both values as given, with no null check, so callers must handle a null connection.
	 */
	public ConnectionSettings(MongoConnection2 connection, String database) {
		this.connection = connection;
		this.database = database;
	}

	/** Null when the editor has no open connection. */
	public MongoConnection2 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}
}
