package t3.testsupport;

import java.net.InetSocketAddress;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.mongo.MongoStandIn;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnection2;

/** The MongoDB stand-in (in-memory, accepts system.js writes) in-process on 127.0.0.1 with a random port. */
public final class TestMongo implements AutoCloseable {
	private final MongoServer server;
	private final String uri;
	private MongoClient client;

	private TestMongo(String version) {
		// Port 0 lets the system pick a free port; the real port is read back from the bound
		// address.
		server = MongoStandIn.start(0, version);
		InetSocketAddress a = server.getLocalAddress();
		uri = "mongodb://127.0.0.1:" + a.getPort();
	}

	public static TestMongo start() {
		// Tests compare server versions against this default of 5.0.0.
		return new TestMongo("5.0.0");
	}

	/** A server reporting another version, e.g. "7.0.0" (the wire protocol stays the same). */
	public static TestMongo start(String version) {
		return new TestMongo(version);
	}

	public String uri() {
		return uri;
	}

	/** A new saved-connection definition for this server (not stored anywhere). */
	public MongoConnection connection() {
		return new MongoConnection("test", uri);
	}

	/** A new open connection; the caller closes it. */
	public MongoConnection2 open() {
		return new MongoConnection2(connection());
	}

	/** A shared plain driver client, closed with the server. */
	public synchronized MongoClient client() {
		// Created on first use under the lock, so every caller gets the same client.
		if (client == null) client = MongoClients.create(uri);
		return client;
	}

	@Override
	public synchronized void close() {
		// Closes the shared client, if one was ever created, before stopping the server.
		if (client != null) client.close();
		server.shutdownNow();
	}
}
