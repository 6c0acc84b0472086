package t3.analysis;

import java.util.Optional;

import t3.utils.connman.MongoConnection2;
import t3.utils.connman.version.ServerVersion;

/**
 * The source of a schema analysis: an open connection, a database and a collection. It presets no
 * query or sort order.
 */
public final class AnalysisSettings {

	private final MongoConnection2 connection;
	private final String database;
	private final String collection;

	public AnalysisSettings(MongoConnection2 connection, String database, String collection) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	public MongoConnection2 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * Always empty: query and sort reach SchemaAnalyzer from the options page instead.
	 */
	public Optional<String> getQuery() {
		return Optional.empty();
	}

	public Optional<String> getSortOrder() {
		return Optional.empty();
	}

	/** The server version cached by the connection. */
	public Optional<ServerVersion> getServerVersion() {
		// A null connection gives an empty result instead of throwing.
		return Optional.ofNullable(connection).map(MongoConnection2::getServerVersion);
	}

	@Override
	public String toString() {
		// Names the root row of a result and appears in log and status text, e.g. "shop.orders".
		return database + "." + collection;
	}
}
