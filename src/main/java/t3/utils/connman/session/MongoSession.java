/*
 * Wraps one MongoClient; getDatabase and getClient hand out that client's objects, and close shuts
 * the client, after which they stop working.
 */
package t3.utils.connman.session;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

/** An open, thread-safe MongoClient for one authenticated connection. */
public class MongoSession implements AutoCloseable {
	private final MongoClient client;

	MongoSession(MongoClient client) {
		this.client = client;
	}

	public MongoDatabase getDatabase(String name) {
		return client.getDatabase(name);
	}

	public MongoClient getClient() {
		return client;
	}

	@Override
	public void close() {
		client.close();
	}
}
