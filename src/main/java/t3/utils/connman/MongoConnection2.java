package t3.utils.connman;

import org.bson.Document;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import t3.utils.connman.session.ConnectionSettings;
import t3.utils.connman.session.MongoSession;
import t3.utils.connman.session.MongoSessionFactory;
import t3.utils.connman.version.ServerVersion;

/** An open connection: a live client for one saved connection plus the server version read at connect. */
public class MongoConnection2 implements ActiveConnection, AutoCloseable {
	private final MongoConnection connection;
	private final MongoSession session;
	private final ServerVersion serverVersion;

	/** Connects and reads the server version; throws the driver's exception when the server can't be reached. */
	public MongoConnection2(MongoConnection connection) {
		this.connection = connection;
		// Creating the session does not by itself show the server is reachable. The buildInfo call
		// below contacts it.
		this.session = MongoSessionFactory.create(connection, new ConnectionSettings());
		try {
			Document info = session.getDatabase("admin").runCommand(new Document("buildInfo", 1));
			// The version is read once here and is not refreshed later.
			this.serverVersion = ServerVersion.parse(info.getString("version"));
		} catch (RuntimeException e) {
			// Close the client on failure, because the constructor then returns no object the
			// caller could close.
			session.close();
			throw e;
		}
	}

	@Override
	public MongoDatabase getDatabase(String name) {
		return session.getDatabase(name);
	}

	public MongoClient getClient() {
		return session.getClient();
	}

	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public boolean isVersionAtLeast(ServerVersion version) {
		return serverVersion.isAtLeast(version);
	}

	public boolean supportsVersion(ServerVersion version) {
		// Same test as isVersionAtLeast.
		return isVersionAtLeast(version);
	}

	@Override
	public MongoConnection getConnection() {
		return connection;
	}

	public String getName() {
		return connection.getName();
	}

	@Override
	public void close() {
		session.close();
	}
}
