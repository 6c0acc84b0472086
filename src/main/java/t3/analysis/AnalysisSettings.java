package t3.analysis;

import java.util.Objects;
import java.util.Optional;

import t3.utils.connman.MongoConnection2;
import t3.utils.connman.version.ServerVersion;

/**
 * The source of a schema analysis: an open connection, a database and a collection, with an
 * optional preset query and sort order. Equal settings name the same source.
 */
public final class AnalysisSettings {

	private final MongoConnection2 connection;
	private final String database;
	private final String collection;
	private final String query;
	private final String sortOrder;

	public AnalysisSettings(MongoConnection2 connection, String database, String collection, String query, String sortOrder) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		this.query = query;
		this.sortOrder = sortOrder;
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

	public Optional<String> getQuery() {
		return Optional.ofNullable(query);
	}

	public Optional<String> getSortOrder() {
		return Optional.ofNullable(sortOrder);
	}

	/** The server version cached by the connection. */
	public Optional<ServerVersion> getServerVersion() {
		return Optional.ofNullable(connection).map(MongoConnection2::getServerVersion);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AnalysisSettings s && connection == s.connection && database.equals(s.database)
				&& collection.equals(s.collection) && Objects.equals(query, s.query) && Objects.equals(sortOrder, s.sortOrder);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(connection), database, collection, query, sortOrder);
	}

	@Override
	public String toString() {
		return database + "." + collection;
	}
}
