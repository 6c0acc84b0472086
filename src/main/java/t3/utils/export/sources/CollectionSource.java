/*
 * Holds the collections of one database on a saved connection, plus an optional JSON query.
 * ExportUnit.resolveSources parses the query as the filter when it is not blank, and it opens one
 * reader for each collection in the list.
 */
package t3.utils.export.sources;

import java.util.List;
import java.util.UUID;

import t3.utils.export.DocumentSource;

/** Collections of one database on a saved connection, optionally filtered by a query (JSON). */
public class CollectionSource implements DocumentSource {
	private final UUID connectionId;
	private final String database;
	private final List<String> collections;
	private final String query;

	public CollectionSource(UUID connectionId, String database, List<String> collections, String query) {
		this.connectionId = connectionId;
		this.database = database;
		this.collections = collections;
		this.query = query;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public List<String> getCollections() {
		return collections;
	}

	public String getQuery() {
		return query;
	}

	@Override
	public StringBuilder getTitle() {
		// A new builder is made on each call, e.g. database "shop" with collections ["a", "b"]
		// gives "shop.a, b"; with an empty list the title is "shop.".
		return new StringBuilder(database).append('.').append(String.join(", ", collections));
	}

	@Override
	public String toString() {
		return getTitle().toString();
	}
}
