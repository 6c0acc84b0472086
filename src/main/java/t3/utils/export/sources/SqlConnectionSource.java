package t3.utils.export.sources;

import java.util.List;
import java.util.UUID;

/**
 * The result of a query run against a MongoDB connection (found in the Mongo connection registry and authenticated
 * by the export before its sources are resolved).
 */
public class SqlConnectionSource extends CollectionSource {
	public SqlConnectionSource(UUID connectionId, String database, List<String> collections, String query) {
		// Adds no state or behaviour; it differs from CollectionSource only by its type.
		super(connectionId, database, collections, query);
	}
}
