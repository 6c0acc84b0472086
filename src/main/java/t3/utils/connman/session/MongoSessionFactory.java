/*
 * Builds a MongoDB client for one connection and wraps it in a MongoSession. The URI is applied
 * first, then an explicit credential if the URI has none, then the timeout and pool size from the
 * settings.
 */
package t3.utils.connman.session;

import java.util.concurrent.TimeUnit;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClients;

import t3.utils.connman.MongoConnection;

/** Opens sessions: client settings from the connection (URI, credentials) plus the session options. */
public final class MongoSessionFactory {
	private MongoSessionFactory() {
	}

	public static MongoSession create(MongoConnection connection, ConnectionSettings settings) {
		ConnectionString cs = new ConnectionString(connection.getUri());
		MongoClientSettings.Builder b = MongoClientSettings.builder().applyConnectionString(cs);
		if (cs.getCredential() == null && connection.getUser() != null && connection.getPassword() != null) {
			b.credential(MongoCredential.createCredential(connection.getUser(),
					cs.getDatabase() != null ? cs.getDatabase() : "admin", connection.getPassword()));
		}
		// The same timeoutMs limits both the socket connect and server selection.
		b.applyToSocketSettings(o -> o.connectTimeout(settings.timeoutMs, TimeUnit.MILLISECONDS));
		b.applyToClusterSettings(o -> o.serverSelectionTimeout(settings.timeoutMs, TimeUnit.MILLISECONDS));
		b.applyToConnectionPoolSettings(o -> o.maxSize(settings.maxPoolSize));
		return new MongoSession(MongoClients.create(b.build()));
	}
}
