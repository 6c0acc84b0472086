package t3.utils.connman;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import t3.sqlnosql.model.SqlConnection;

/** The saved SQL connections of this session, by id. */
public final class SqlConnectionManager {
	private static final SqlConnectionManager INSTANCE = new SqlConnectionManager();
	/**
	 * Held in memory only, so connections end with the program. Insertion order is kept.
	 */
	private final Map<UUID, SqlConnection> connections = new LinkedHashMap<>();

	private SqlConnectionManager() {
	}

	public static SqlConnectionManager getInstance() {
		return INSTANCE;
	}

	public static SqlConnectionManager instance() {
		return INSTANCE;
	}

	/** Null when no connection has the id. */
	public synchronized SqlConnection getConnection(UUID id) {
		return connections.get(id);
	}

	/** Adds or replaces the connection under its id. */
	public synchronized boolean saveConnection(SqlConnection connection) {
		// Always true. An existing id is replaced in place and keeps its original position.
		connections.put(connection.getId(), connection);
		return true;
	}
}
