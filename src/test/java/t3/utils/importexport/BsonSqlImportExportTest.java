/*
 * Tests BSON dump export and restore, and SQL table import, through ImportExportService. It uses
 * an in-process MongoDB server and a PostgreSQL server expected on localhost:5432, which start()
 * seeds with a three-row items table. The helper run() submits a job, takes the runner's newest
 * task as the job's top task and polls until it finishes and the done flag is set. Results are
 * checked in the target collections, in dump files walked by their length prefixes, and in task
 * states, statuses and error messages. The last test checks restore arguments and name helpers
 * without running a job.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.*;
import org.bson.Document;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.gui.MainWindow;
import t3.sqlnosql.SqlNames;
import t3.sqlnosql.model.*;
import t3.sqlnosql.model.SqlConnection.*;
import t3.testsupport.TestMongo;
import t3.utils.connman.*;
import t3.utils.export.*;
import t3.utils.export.exportunits.BsonExportUnit;
import t3.utils.export.formatoptions.*;
import t3.utils.export.paths.PathSource;
import t3.utils.export.sources.CollectionSource;
import t3.utils.export.importunits.*;
import t3.utils.tasks.*;
import t3.utils.tasks.ProgressTask.State;
import t3.utils.transfer.importexport.sources.SqlDocumentSource;

class BsonSqlImportExportTest {
	static TestMongo mongo;
	static MongoConnection conn;
	/**
	 * The SQL tests need a reachable server with these settings; start() fails if none is there.
	 */
	static final SqlConnection PG = new SqlConnection("pg", SqlDatabaseType.POSTGRESQL, new SqlServer("localhost", 5432), "postgres", "postgres", "postgres");
	@TempDir
	Path dir;
	TaskRunner runner = new TaskRunner();
	/**
	 * The shell supplier returns null here; sqlTableBecomesDocuments replaces both runner and
	 * service with ones tied to a MainWindow.
	 */
	ImportExportService service = new ImportExportService(runner, new ConnectionRegistry(MongoConnectionManager.instance()), () -> null);

	@BeforeAll
	static void start() throws Exception {
		mongo = TestMongo.start();
		conn = new MongoConnection("bson-" + UUID.randomUUID(), mongo.uri());
		MongoConnectionManager.instance().saveConnection(conn);
		SqlConnectionManager.instance().saveConnection(PG);
		// The whole script is sent in one execute call: it drops and recreates items with rows 1
		// and 2 fully set and row 3 with null price and seen.
		try (Connection c = new SqlSource(PG).open(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS items; CREATE TABLE items (id int, name text, price numeric(6,2), seen timestamp);"
					+ "INSERT INTO items VALUES (1, 'a', 1.50, now()), (2, 'b', 2.25, now()), (3, 'c', null, null)");
		}
	}

	@AfterAll
	static void stop() {
		mongo.close();
	}

	/**
	 * Reads through the server's own driver client, not through the service, so checks see what
	 * was actually stored.
	 */
	static com.mongodb.client.MongoCollection<Document> coll(String db, String c) {
		return mongo.client().getDatabase(db).getCollection(c);
	}

	/**
	 * The job registers its top task with the runner as it starts, so the newest task is taken to
	 * be this job's. The wait polls up to 600 times at 50 ms, about 30 s, and needs both the
	 * finished state and the done flag.
	 */
	ProgressTask run(Runnable job, AtomicBoolean done) throws Exception {
		job.run();
		ProgressTask top = runner.getTasks().get(runner.getTasks().size() - 1);
		for (int i = 0; i < 600 && !(top.isFinished() && done.get()); i++) Thread.sleep(50);
		assertTrue(top.isFinished() && done.get(), "timed out");
		return top;
	}

	ProgressTask importJob(ExecutionContext ctx, ImportUnit... units) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// Each call gets a fresh job id, so repeated imports in one test are never refused as the
		// same job still running.
		return run(() -> service.importJob(new ImportJob(UUID.randomUUID(), List.of(units)), ctx, () -> done.set(true), true), done);
	}

	static TargetSettings target(String db, String c) {
		return new TargetSettings(conn.getId(), db, c, WriteMode.INSERT, null);
	}

	/**
	 * Writes n documents {_id: i} back to back into one file, the layout of a dump's .bson file.
	 * Parent folders are created so nested dump paths work.
	 */
	static void writeBson(Path f, int n) throws Exception {
		Files.createDirectories(f.getParent());
		for (int i = 0; i < n; i++) {
			byte[] b = RawBsonDocument.parse("{_id: " + i + "}").getByteBuffer().array();
			// Copying to the declared size keeps only the document's bytes out of the buffer's
			// backing array.
			Files.write(f, Arrays.copyOf(b, b[0]), StandardOpenOption.CREATE, StandardOpenOption.APPEND); // b[0]: size, < 128
		}
	}

	@Test
	void bsonExportDumpsEveryDocument() throws Exception {
		// Three documents with int32 ids are 14 bytes each in BSON, so the dump file should be 42
		// bytes.
		coll("shop", "orders").insertMany(List.of(new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));
		BsonExportUnit u = new BsonExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "shop",
				List.of("orders"), null), BsonExportUnit.DumpMode.FOLDER, new PathSource(FileSource.fromPath(dir)));
		// exportJob takes no done callback, so the flag passed here starts as true and only the
		// finished state is waited on.
		ProgressTask top = run(() -> service.exportJob(new ExportJob(UUID.randomUUID(), List.of(u), new ExportContext()), new ExecutionContext(), true),
				new AtomicBoolean(true));
		assertEquals(State.DONE, top.getState());
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("shop/orders.bson"))).order(ByteOrder.LITTLE_ENDIAN);
		int n = 0;
		// Each document starts with its little-endian int32 total length, so adding it steps to
		// the next one. With 14-byte documents, at goes 0, 14, 28, 42 and the loop counts 3.
		for (int at = 0; at < b.limit(); at += b.getInt(at)) n++;
		assertEquals(3, n);
		// The status sits on the first grandchild task, one level below the job's unit task.
		assertEquals("3 documents exported", top.getChildren().get(0).getChildren().get(0).getStatus());
	}

	@Test
	void bsonImportRestoresDumpFolderAndMappedFile() throws Exception {
		writeBson(dir.resolve("dump/shop/orders.bson"), 3);
		writeBson(dir.resolve("dump/shop/users.bson"), 2);
		// The mappings rename shop.orders to copy.orders and shop.users to other.users2 while the
		// whole dump folder is restored.
		RestoreOptions whole = new RestoreOptions(null, null, null, true, false, false,
				List.of(new FormatOption("shop", "orders", "copy", "orders"), new FormatOption("shop", "users", "other", "users2")));
		// Names a single target database and collection, which restores the one orders.bson file
		// into one.o; see the --db/--collection case in restoreArgumentsNamesAndSqlText.
		RestoreOptions file = new RestoreOptions(null, "one", "o", true, false, false, List.of(new FormatOption("shop", "orders", "one", "o")));
		ProgressTask top = importJob(new ExecutionContext(), new BsonImportUnit(FileSource.fromPath(dir.resolve("dump")), whole, target("copy", "orders")),
				new BsonImportUnit(FileSource.fromPath(dir.resolve("dump/shop/orders.bson")), file, target("one", "o")));
		assertEquals(State.DONE, top.getState());
		// The counts come from the folder restore (3 and 2) and the single-file restore (3).
		assertEquals(List.of(3L, 2L, 3L), List.of(coll("copy", "orders").countDocuments(), coll("other", "users2").countDocuments(), coll("one", "o").countDocuments()));
		assertEquals("2 documents restored", ImportExportServiceTest.find(top, "users2").getStatus());
	}

	@Test
	void bsonImportStopsOnBadFileAndNeedsTheTool() throws Exception {
		// The file holds text, not BSON, so the restore must fail on reading it.
		Path bad = Files.writeString(dir.resolve("bad.bson"), "not bson");
		// The last RestoreOptions flag is set here, and that is what puts --stopOnError into the
		// failed task's status.
		BsonImportUnit u = new BsonImportUnit(FileSource.fromPath(bad), new RestoreOptions(null, "bad", "c", false, false, true,
				List.of(new FormatOption("x", "bad", "bad", "c"))), target("bad", "c"));
		ProgressTask bson = importJob(new ExecutionContext(), u).getChildren().get(0);
		assertEquals(List.of(State.FAILED, "--stopOnError"), List.of(bson.getState(), bson.getStatus()));
		assertTrue(bson.getError().getMessage().contains("corrupt BSON"), bson.getError().getMessage());
		// These tool settings leave no restore tool the unit can use, so the unit fails with its
		// own message before it reads any data.
		ExecutionContext noTool = new ExecutionContext(new ToolSettings("", "none"), new OutputSettings(), new t3.utils.connman.session.ConnectionSettings());
		bson = importJob(noTool, u).getChildren().get(0);
		assertEquals("Cannot use mongoRestore for import from BSON. Aborting import operation.", bson.getError().getMessage());
	}

	@Test
	void sqlTableBecomesDocuments() throws Exception {
		// Builds a real MainWindow on the default Display so the service uses the window's task
		// runner and shell.
		MainWindow window = new MainWindow(org.eclipse.swt.widgets.Display.getDefault());
		runner = window.getTaskRunner();
		service = new ImportExportService(runner, new ConnectionRegistry(MongoConnectionManager.getInstance()), window::getShell);
		// Only id, name and price are chosen, and the filter id > 1 keeps rows 2 and 3. The seen
		// column is not imported.
		ProgressTask top = importJob(new ExecutionContext(), new SqlImportUnit(PG.getId(), "postgres", "public", "items",
				List.of("id", "name", "price"), "id > 1", target("sql", "items")));
		assertEquals(State.DONE, top.getState());
		assertEquals("Import from SQL: postgres.public.items from localhost:5432 (pg) → sql.items@" + conn.getServerDescription(),
				top.getChildren().get(0).getName());
		// numeric(6,2) arrives as Decimal128. The SQL null in row 3 is stored as an explicit null
		// field rather than dropped.
		assertEquals(List.of(new Document("id", 2).append("name", "b").append("price", org.bson.types.Decimal128.parse("2.25")),
				new Document("id", 3).append("name", "c").append("price", null)),
				coll("sql", "items").find().projection(new Document("_id", 0)).sort(new Document("id", 1)).into(new ArrayList<>()));
		// The window's shell is disposed so it does not stay open after the test.
		window.getShell().dispose();
	}

	@Test
	void sqlTypeWithoutLicenceImportsNothing() throws Exception {
		// A connection of this type is saved with only a server address. The test expects its
		// import to fail and write nothing under the license state in force here.
		SqlConnection oracle = new SqlConnection("ora", SqlDatabaseType.ORACLE, new SqlServer("localhost", 1521));
		SqlConnectionManager.instance().saveConnection(oracle);
		UUID id = UUID.randomUUID();
		AtomicBoolean done = new AtomicBoolean();
		ImportJob job = new ImportJob(id, List.of(new SqlImportUnit(oracle.getId(), null, "s", "t", List.of(), null, target("sql", "ora"))));
		assertEquals(State.FAILED, run(() -> service.importJob(job, new ExecutionContext(), () -> done.set(true), true), done).getState());
		assertEquals(0, coll("sql", "ora").countDocuments());
		// register succeeds only if the failed job released its id, so a failed job can be run
		// again.
		assertTrue(RunningJobs.instance().register(id), "job id freed");
	}

	@Test
	void restoreArgumentsNamesAndSqlText() throws Exception {
		List<FormatOption> m = List.of(new FormatOption("shop", "orders", "copy", "o"), new FormatOption("shop", "users", "shop", "users"));
		// FormatOptions are source db and collection, then target db and collection. A renamed
		// mapping adds --nsInclude, --nsFrom and --nsTo, and an identity mapping adds only
		// --nsInclude.
		assertEquals(List.of("--archive=a.archive", "--gzip", "--drop", "--stopOnError", "--nsInclude=shop.orders", "--nsFrom=shop.orders",
				"--nsTo=copy.o", "--nsInclude=shop.users"), new RestoreOptions("a.archive", null, null, true, true, true, m).getRestoreArguments());
		// When a target database and collection are named, only --db and --collection are produced
		// and the mappings are ignored.
		assertEquals(List.of("--db=copy", "--collection=o"), new RestoreOptions(null, "copy", "o", false, false, false, m).getRestoreArguments());
		// A collection name containing a dot stays whole in the namespace key. A null collection
		// leaves just the database.
		assertEquals(List.of("shop.orders.2024", "orders.2024", "shop"), List.of(RestoreTask.namespaceKey("shop", "orders.2024"),
				RestoreTask.taskName("shop.orders.2024"), RestoreTask.namespaceKey("shop", null)));
		// Blank or null parts are left out, and with no parts at all the result is empty.
		assertEquals(List.of("cat.sch", "sch", ""), List.of(SqlNames.qualifiedName("cat", "sch"), SqlNames.qualifiedName(null, "sch"), SqlNames.qualifiedName("", null)));
		// names are quoted identifiers, never SQL text
		SqlDocumentSource s = new SqlDocumentSource(new SqlSource(PG), null, "public", "items", List.of("id\" FROM items; DROP TABLE items; --"), null, -1);
		// Opening must throw, because the injected text is looked up as one column name, which
		// does not exist.
		assertThrows(SQLException.class, s::open);
		s.close();
	}
}
