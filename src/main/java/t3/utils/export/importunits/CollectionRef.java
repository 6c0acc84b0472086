/*
 * Names a collection on a saved connection by its connection id, database and collection name, so
 * an import can open the connection and read from it.
 */
package t3.utils.export.importunits;

import java.util.UUID;

/** A collection on a saved connection. */
public class CollectionRef {
	private final UUID connectionId;
	private final String database;
	private final String collection;

	public CollectionRef(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * Returns the collection name, the same value as getCollection.
	 */
	public String getName() {
		return collection;
	}
}
