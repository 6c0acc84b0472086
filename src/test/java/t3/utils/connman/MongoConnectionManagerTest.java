/*
 * Checks the saved-connection manager against an in-memory MongoDB server that is started once for
 * the class. The tests cover saving, refusing a second connection with the same name, writing
 * connections.json, lookup by id, authentication and removal. The first test also opens a live
 * connection from the authenticated definition and checks its databases, collections and the
 * server version it reports. Names are random because the manager is one shared instance whose
 * list is written to a file in the data directory.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.testsupport.TestMongo;
import t3.utils.AppPaths;
import t3.utils.connman.version.ServerVersion;

class MongoConnectionManagerTest {
	/**
	 * One server shared by both tests; stop() closes it, and that also closes the shared driver
	 * client.
	 */
	static TestMongo mongo;

	@BeforeAll
	static void start() {
		mongo = TestMongo.start();
	}

	@AfterAll
	static void stop() {
		mongo.close();
	}

	@Test
	void savesListsFindsOpensAndRemoves() throws Exception {
		// getInstance() and instance() must hand back the same object, or saves made through one
		// would not be seen through the other.
		MongoConnectionManager manager = MongoConnectionManager.getInstance();
		assertSame(manager, MongoConnectionManager.instance());
		// A random suffix keeps this name unique, since saveConnection refuses a name that is
		// already taken.
		String name = "orders-" + UUID.randomUUID();
		MongoConnection saved = new MongoConnection(name, mongo.uri());
		assertTrue(manager.saveConnection(saved));
		assertTrue(manager.getConnections().contains(saved));
		// The refusal depends on the name alone: this is a new object with its own id but the same
		// name and URI.
		assertFalse(manager.saveConnection(new MongoConnection(name, mongo.uri())), "a second connection with the same name");
		// Saving writes through to connections.json, and the saved entry carries both the id and
		// the name.
		String file = Files.readString(AppPaths.getDataDir().resolve("connections.json"));
		assertTrue(file.contains(saved.getId().toString()) && file.contains(name), file);

		// A registry built on the manager resolves ids to the very instance that was saved, not to
		// a copy.
		MongoConnection found = new ConnectionRegistry(manager).findById(saved.getId());
		assertSame(saved, found);
		// A connection with no user needs no password, so null with prompting off still gives a
		// usable connection.
		MongoConnection ready = manager.authenticate(found, null, false);
		try (MongoConnection2 open = new MongoConnection2(ready)) {
			open.getDatabase("shop").getCollection("items").insertOne(new Document("a", 1));
			assertTrue(open.getClient().listDatabaseNames().into(new java.util.ArrayList<>()).contains("shop"));
			assertEquals(List.of("items"), open.getDatabase("shop").listCollectionNames().into(new java.util.ArrayList<>()));
			// TestMongo.start() reports 5.0.0. The checks below compare three-part versions, so
			// 5.0.0 fails isAtLeast(5.0.6).
			assertEquals(ServerVersion.of(5, 0, 0), open.getServerVersion());
			assertTrue(open.supportsVersion(ServerVersion.of(3, 4)) && open.isVersionAtLeast(ServerVersion.of(5, 0)));
			assertFalse(open.isVersionAtLeast(ServerVersion.of(5, 0, 6)));
			// The regex removes everything up to the last colon, so only the random port is left
			// to build the expected host:port.
			assertEquals("127.0.0.1:" + mongo.uri().replaceAll(".*:", ""), open.getConnection().getServerDescription());
		}

		// Removal also rewrites the file, so the name must disappear from connections.json and not
		// just from memory.
		assertTrue(manager.removeConnection(saved.getId()));
		assertNull(manager.findById(saved.getId()));
		assertFalse(Files.readString(AppPaths.getDataDir().resolve("connections.json")).contains(name));
	}

	@Test
	void authenticateRefusesWhatItCannotLogIn() {
		MongoConnectionManager manager = MongoConnectionManager.getInstance();
		// A null connection, as when an id no longer resolves, gives null and does not throw.
		assertNull(manager.authenticate(null, null, true), "an id that no longer resolves");
		// Giving a user name makes needsPassword() true, and with no password and no prompt
		// allowed authenticate returns null.
		MongoConnection withUser = new MongoConnection(UUID.randomUUID(), "secured", mongo.uri(), "alice");
		assertTrue(withUser.needsPassword());
		assertNull(manager.authenticate(withUser, null, false), "no password and no prompt allowed");
	}
}
