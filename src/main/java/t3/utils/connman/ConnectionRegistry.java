package t3.utils.connman;

import java.util.UUID;

/** Read view over the saved Mongo connections, by id. */
public class ConnectionRegistry {
	private final MongoConnectionManager manager;

	public ConnectionRegistry(MongoConnectionManager manager) {
		this.manager = manager;
	}

	/**
	 * Null when the id is null or unknown, as in the manager.
	 */
	public MongoConnection findById(UUID id) {
		return manager.findById(id);
	}
}
