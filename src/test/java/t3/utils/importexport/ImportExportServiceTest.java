/*
 * Runs ImportExportService end to end against one in-process MongoDB server. It covers JSON, CSV
 * and collection imports, file, CSV, collection and incremental exports, copies through a
 * temporary collection, masking, write modes, refusing a job id that is already running, and
 * cancellation. Each test gets a fresh TaskRunner and service, submits work, then polls the
 * runner's newest task or a Sink until finished before checking collections, files and task
 * statuses. Two saved connections point at the same server for cross-connection transfers. The
 * license registry is cleared before each test and at the end, so only tests that set an
 * enterprise license get licensed features.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import t3.common.licensing.License;
import t3.common.licensing.server.LicenseRegistry;
import t3.dataman.gui.CopyOptions;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.testsupport.TestMongo;
import t3.utils.Edition;
import t3.utils.Pluralizer;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnection2;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.docsview.ResultSink;
import t3.utils.docsview.TaskHandle;
import t3.utils.export.*;
import t3.utils.export.exportunits.*;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.importunits.*;
import t3.utils.export.paths.PathSource;
import t3.utils.export.sources.CollectionSource;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskRunner;
import t3.utils.transfer.importexport.jobs.DocumentJob;
import t3.utils.transfer.importexport.sources.DocumentSourceInfo;

class ImportExportServiceTest {
	static TestMongo mongo;
	static MongoConnection conn, conn2;
	static MongoConnection2 open;
	@TempDir
	Path dir;
	TaskRunner runner;
	ImportExportService service;

	@BeforeAll
	static void startMongo() throws Exception {
		// Saved connections would otherwise go to the real data directory. An existing setting is
		// kept so other test classes in the same JVM share one directory.
		if (System.getProperty("t3.data.dir") == null) System.setProperty("t3.data.dir", Files.createTempDirectory("ie").toString());
		mongo = TestMongo.start();
		conn = new MongoConnection("ie-a-" + UUID.randomUUID(), mongo.uri());
		conn2 = new MongoConnection("ie-b-" + UUID.randomUUID(), mongo.uri());
		// Both must save, which holds only because their names are random. conn2 is the same
		// server under a second saved id.
		assertTrue(MongoConnectionManager.instance().saveConnection(conn) && MongoConnectionManager.instance().saveConnection(conn2));
		// One open connection shared by the copy tests through copy(); stop() closes it before the
		// server.
		open = new MongoConnection2(conn);
	}

	@AfterAll
	static void stop() {
		// The registry is process-wide, so a license set by one test would otherwise leak into
		// later classes.
		LicenseRegistry.getInstance().setCurrentLicense(null);
		open.close();
		mongo.close();
	}

	@BeforeEach
	void setUp() {
		// A fresh runner per test means "newest task" lookups only ever see this test's tasks.
		runner = new TaskRunner();
		service = new ImportExportService(runner, new ConnectionRegistry(MongoConnectionManager.instance()), () -> null);
		// No license is the starting point, which the licensed-feature tests rely on for their
		// refusal checks.
		LicenseRegistry.getInstance().setCurrentLicense(null);
	}

	static void await(BooleanSupplier c) throws InterruptedException {
		// Polls every 50 ms for up to 200 tries, about 10 s, then fails with "timed out".
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(c.getAsBoolean(), "timed out");
	}

	static MongoCollection<Document> coll(String db, String c) {
		return mongo.client().getDatabase(db).getCollection(c);
	}

	static TargetSettings target(String db, String c, WriteMode mode) {
		return new TargetSettings(conn.getId(), db, c, mode, null);
	}

	Path file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text);
	}

	/** Runs the import job and waits for its done callback; returns the job's top task. */
	ProgressTask runImport(ImportUnit... units) throws Exception {
		// The done callback and the top task's finished state are awaited separately; the test
		// needs both before it reads the task tree.
		CountDownLatch done = new CountDownLatch(1);
		service.importJob(new ImportJob(UUID.randomUUID(), List.of(units)), new ExecutionContext(), done::countDown, true);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ProgressTask top = runner.getTasks().get(runner.getTasks().size() - 1);
		await(top::isFinished);
		return top;
	}

	/**
	 * Depth-first, parent before children: returns the first task whose name contains namePart, or
	 * null. BsonSqlImportExportTest also uses it.
	 */
	static ProgressTask find(ProgressTask t, String namePart) {
		if (t.getName().contains(namePart)) return t;
		for (ProgressTask c : t.getChildren()) {
			ProgressTask f = find(c, namePart);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	void importsJsonFilesPlainAndValidated() throws Exception {
		// The plain file holds one shell-syntax document per line. The other file holds a JSON
		// array whose NumberLong must survive as a Long.
		Path plain = file("plain.json", "{_id: 1, name: 'a', at: ISODate('2020-01-01T00:00:00Z')}\n{_id: 2, name: 'b'}\n");
		Path multi = file("multi.json", "[{_id: 3, n: NumberLong(5)},\n {_id: 4},\n {_id: 5}]");
		coll("j", "c").drop();
		// Only the second unit validates, which is why its file alone gets separate Validating and
		// Importing documents tasks, each reporting 3.
		ProgressTask top = runImport(new JsonImportUnit(FileSource.fromPath(plain), false, target("j", "c", WriteMode.INSERT)),
				new JsonImportUnit(FileSource.fromPath(multi), true, target("j", "c", WriteMode.INSERT)));
		assertEquals(ProgressTask.State.DONE, top.getState());
		assertEquals(5, coll("j", "c").countDocuments());
		assertEquals(5L, coll("j", "c").find(new Document("_id", 3)).first().get("n"));
		assertEquals("2 documents imported", find(top, "plain.json").getStatus());
		assertEquals("3 documents validated", find(top, "Validating").getStatus());
		assertEquals("3 documents imported", find(top, "Importing documents").getStatus());
	}

	@Test
	void malformedJsonFailsWithPosition() throws Exception {
		Path bad = file("bad.json", "{_id: 1}\n{_id: 2, x: }\n");
		ProgressTask top = runImport(new JsonImportUnit(FileSource.fromPath(bad), true, target("j", "bad", WriteMode.INSERT)));
		ProgressTask file = find(top, "bad.json");
		assertEquals(ProgressTask.State.FAILED, file.getState());
		assertTrue(file.getStatus().contains("line 2, column 13"), file.getStatus());
	}

	@Test
	void importsTypedCsvAndReportsMissingFile() throws Exception {
		// The quoted first field keeps its comma, and the header addr.city becomes a nested addr
		// document. Lee's empty score cell leaves that field out rather than storing an empty
		// value.
		Path csv = file("p.csv", "name,age,score,ok,addr.city,born\n\"Smith, J\",42,1.5,true,Oslo,2001-02-03\nLee,7,,false,Rome,2002-01-01\n");
		coll("c", "people").drop();
		// Only born is typed explicitly; age, score and ok are still stored as Integer, Double and
		// Boolean.
		CsvOptions opts = new CsvOptions().type("born", CsvOptions.ColumnType.DATE);
		runImport(new CsvImportUnit(FileSource.fromPath(csv), opts, target("c", "people", WriteMode.INSERT)));
		Document d = coll("c", "people").find(new Document("name", "Smith, J")).first();
		assertEquals(42, d.get("age"));
		assertEquals(1.5, d.get("score"));
		assertEquals(true, d.get("ok"));
		assertEquals("Oslo", d.get("addr", Document.class).get("city"));
		assertInstanceOf(java.util.Date.class, d.get("born"));
		assertFalse(coll("c", "people").find(new Document("name", "Lee")).first().containsKey("score"));

		// A missing file sets the CSV task's status to "File not found" and fails the whole job.
		ProgressTask top = runImport(new CsvImportUnit(FileSource.fromPath(dir.resolve("none.csv")), opts, target("c", "x", WriteMode.INSERT)));
		assertEquals("File not found", find(top, "Import from CSV").getStatus());
		assertEquals(ProgressTask.State.FAILED, top.getState());
	}

	@Test
	void importsFromAnotherCollection() throws Exception {
		coll("src", "a").drop();
		coll("dst", "b").drop();
		coll("src", "a").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
		// Reads through conn and writes through conn2, so the unit has to resolve two different
		// saved ids.
		TargetSettings t = new TargetSettings(conn2.getId(), "dst", "b", WriteMode.INSERT, null);
		ProgressTask top = runImport(new CollectionImportUnit(new CollectionRef(conn.getId(), "src", "a"), t));
		assertEquals(ProgressTask.State.DONE, top.getState());
		assertEquals(2, coll("dst", "b").countDocuments());
	}

	ProgressTask runExport(ExportUnit... units) throws Exception {
		service.exportJob(new ExportJob(UUID.randomUUID(), List.of(units), new ExportContext()), new ExecutionContext(), true);
		ProgressTask top = runner.getTasks().get(runner.getTasks().size() - 1);
		await(top::isFinished);
		return top;
	}

	@Test
	void exportsJsonCsvAndCollectionUnits() throws Exception {
		coll("e", "a").drop();
		coll("e", "b").drop();
		coll("e", "a").insertMany(List.of(new Document("_id", 1).append("v", new Document("x", 1)), new Document("_id", 2).append("v", "y, z")));
		coll("e", "b").insertOne(new Document("_id", 3));
		coll("e2", "copy").drop();
		// ${date} in the folder name becomes today's ISO date, as csvDir below expects.
		Path json = dir.resolve("a.json"), folder = dir.resolve("csv-${date}");
		ProgressTask top = runExport(
				new FileExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "e", List.of("a"), null), ExportFormat.JSON_RELAXED,
						new PathSource(FileSource.fromPath(json))),
				new CsvExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "e", List.of("a", "b"), null),
						new PathSource(FileSource.fromPath(folder)), List.of(), ','),
				new CollectionExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "e", List.of("a"), "{_id: 2}"), conn.getId(), "e2", "copy", WriteMode.INSERT),
				new FileExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "e", List.of("a"), null), ExportFormat.JSON_RELAXED,
						new PathSource(FileSource.fromPath(dir.resolve("skipped.json")))).skipped(true));
		// The skipped unit gets no child task, so four units leave three children (checked below).
		assertEquals(ProgressTask.State.DONE, top.getState(), String.valueOf(top.getChildren()));
		assertEquals(List.of("{\"_id\": 1, \"v\": {\"x\": 1}}", "{\"_id\": 2, \"v\": \"y, z\"}"), Files.readAllLines(json));
		Path csvDir = dir.resolve("csv-" + java.time.LocalDate.now());
		// The CSV header flattens v into v.x. Document 2 has a string v, so its v.x cell is empty.
		// Each collection gets its own file in the folder.
		assertEquals(List.of("_id,v.x", "1,1", "2,"), Files.readAllLines(csvDir.resolve("a.csv")));
		assertEquals(List.of("_id", "3"), Files.readAllLines(csvDir.resolve("b.csv")));
		assertEquals(List.of(new Document("_id", 2).append("v", "y, z")), coll("e2", "copy").find().into(new ArrayList<>()));
		assertFalse(Files.exists(dir.resolve("skipped.json")));
		assertEquals(3, top.getChildren().size());
		// A file unit's output is the absolute path it wrote.
		assertEquals(json.toAbsolutePath(), find(top, "JSON").getOutput());
	}

	@Test
	void incrementalExportNeedsLicenseAndThenExportsOnlyNewDocuments() throws Exception {
		coll("inc", "a").drop();
		coll("inc", "a").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
		Path out = dir.resolve("inc.json");
		ExportUnit u = new FileExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "inc", List.of("a"), null),
				ExportFormat.JSON_RELAXED, new PathSource(FileSource.fromPath(out))).incremental("_id");
		ProgressTask top = runExport(u);
		assertEquals(ProgressTask.State.FAILED, top.getState());
		assertEquals("Incremental execution", top.getStatus());
		assertTrue(top.getChildren().isEmpty());
		assertFalse(Files.exists(out));

		LicenseRegistry.getInstance().setCurrentLicense(license(Edition.ENTERPRISE));
		assertEquals(ProgressTask.State.DONE, runExport(u).getState());
		// The first licensed run exports both documents.
		assertEquals(2, Files.readAllLines(out).size());
		coll("inc", "a").insertOne(new Document("_id", 3));
		assertEquals(ProgressTask.State.DONE, runExport(u).getState());
		// The next run exports only _id 3, the one added since, and the file then holds just that
		// line.
		assertEquals(List.of("{\"_id\": 3}"), Files.readAllLines(out));
	}

	static License license(Edition e) {
		// A fixed-edition license that never expires, enough to unlock licensed features in these
		// tests.
		return new License() {
			public Edition getEdition() {
				return e;
			}

			public boolean isExpired() {
				return false;
			}
		};
	}

	/** A sink that records what reaches it. */
	static class Sink implements ResultSink {
		/**
		 * The service's worker threads attach handles while the test thread reads them, hence a
		 * concurrent list. Duplicate handles are ignored, so size() counts distinct tasks, such as
		 * the two passes of a temp copy.
		 */
		final List<TaskHandle> handles = new java.util.concurrent.CopyOnWriteArrayList<>();
		/**
		 * volatile so the test thread sees the latest value a worker thread set.
		 */
		volatile String status;
		volatile long count;

		public void attach(TaskHandle h) {
			if (!handles.contains(h)) handles.add(h);
		}

		public void setStatus(String s) {
			status = s;
		}

		public void setDocumentCount(long c) {
			count = c;
		}

		/**
		 * False until at least one handle is attached, so awaiting it cannot pass before the work
		 * has started.
		 */
		boolean finished() {
			return !handles.isEmpty() && handles.stream().allMatch(TaskHandle::isFinished);
		}
	}

	CopyOptions copy(String srcColl, String dstColl, WriteMode mode) {
		// Source and target are both in database cp on the shared connection.
		return new CopyOptions(open, "cp", srcColl, open, "cp", dstColl, TargetMode.KEEP_TARGET, mode, false, false);
	}

	@Test
	void copiesDirectlyThroughTempAndOntoItself() throws Exception {
		MongoDatabase db = mongo.client().getDatabase("cp");
		db.drop();
		coll("cp", "s").insertMany(List.of(new Document("_id", 1).append("v", 1), new Document("_id", 2).append("v", 2)));
		coll("cp", "t").insertOne(new Document("_id", 1).append("v", 0));

		Sink direct = new Sink();
		// copyTo runs one pass straight into a new collection d and reports through the single
		// handle it returns.
		TaskHandle h = service.copyTo(direct, copy("s", "d", WriteMode.INSERT));
		await(h::isFinished);
		assertEquals(2, coll("cp", "d").countDocuments());
		assertEquals("2 documents copied", direct.status);

		Sink temp = new Sink();
		// copyWithTemp reports two handles, one per pass. With UPSERT, the target's {_id: 1, v: 0}
		// is replaced by the source's v: 1.
		service.copyWithTemp(temp, copy("s", "t", WriteMode.UPSERT), List.of());
		await(temp::finished);
		assertEquals(2, temp.handles.size());
		assertEquals(List.of(1, 2), coll("cp", "t").find().map(d -> d.getInteger("v")).into(new ArrayList<>()));
		assertEquals("Pass 2/2 (temp → target): 2 documents copied", temp.status);
		// Only d, s and t are left, so the temporary collection from the two passes is removed
		// once they finish.
		assertEquals(List.of("d", "s", "t"), db.listCollectionNames().into(new ArrayList<String>()).stream().sorted().toList());

		Sink self = new Sink();
		// Copying s onto itself must neither lose nor duplicate documents, so the count stays at
		// 2.
		service.copyWithTempSafe(open, "cp", "s", self, open, "cp", "s", WriteMode.UPSERT, false, false, false);
		await(self::finished);
		assertEquals(2, self.handles.size());
		assertEquals(2, coll("cp", "s").countDocuments());
		Sink drop = new Sink();
		// Even DROP_EXISTING_COLLECTION onto itself keeps both documents, so the target is not
		// dropped before it has been read. The collection count stays at 3, so no temporary
		// collection is left.
		service.copyWithTempSafe(open, "cp", "s", drop, open, "cp", "s", WriteMode.DROP_EXISTING_COLLECTION, false, false, false);
		await(drop::finished);
		assertEquals(2, coll("cp", "s").countDocuments());
		assertEquals(3, db.listCollectionNames().into(new ArrayList<>()).size());
	}

	@Test
	void maskingNeedsTheLicense() throws Exception {
		coll("cp", "m").drop();
		coll("cp", "m").insertOne(new Document("_id", 1).append("email", "a@b.c").append("name", "Ann"));
		coll("cp", "masked").insertOne(new Document("_id", 9));
		List<MaskingRule> rules = List.of(new MaskingRule("email", MaskingRule.Method.REPLACE, "***"), new MaskingRule("name", MaskingRule.Method.REMOVE, null));
		Sink refused = new Sink();
		service.copyWithTemp(refused, copy("m", "masked", WriteMode.DROP_EXISTING_COLLECTION), rules);
		await(refused::finished);
		// The refusal is on the second handle, and the target still holds only {_id: 9}, so it was
		// not dropped.
		assertEquals(TaskHandle.State.FAILED, refused.handles.get(1).getState());
		assertTrue(refused.status.contains("not available with the current license"), refused.status);
		assertEquals(List.of(new Document("_id", 9)), coll("cp", "masked").find().into(new ArrayList<>()));

		LicenseRegistry.getInstance().setCurrentLicense(license(Edition.ENTERPRISE));
		Sink masked = new Sink();
		service.copyWithTemp(masked, copy("m", "masked", WriteMode.DROP_EXISTING_COLLECTION), rules);
		await(masked::finished);
		// REPLACE writes "***" into email and REMOVE deletes name. The drop mode removed the old
		// {_id: 9}.
		assertEquals(List.of(new Document("_id", 1).append("email", "***")), coll("cp", "masked").find().into(new ArrayList<>()));
		// No collection name containing ".temp (" is left after the masked copy.
		assertTrue(mongo.client().getDatabase("cp").listCollectionNames().into(new ArrayList<>()).stream().noneMatch(n -> n.contains(".temp (")));
	}

	@Test
	void sameJobTwiceIsRefusedUntilTheFirstEnds() throws Exception {
		Path big = dir.resolve("big.json");
		StringBuilder sb = new StringBuilder();
		// 20,000 lines keep the first import running long enough for the second submits to arrive
		// while it is still busy.
		for (int i = 0; i < 20000; i++) sb.append("{_id: ").append(i).append("}\n");
		Files.writeString(big, sb);
		coll("twice", "c").drop();
		ImportJob job = new ImportJob(UUID.randomUUID(), List.of(new JsonImportUnit(FileSource.fromPath(big), false, target("twice", "c", WriteMode.INSERT))));
		CountDownLatch done = new CountDownLatch(1);
		service.importJob(job, new ExecutionContext(), done::countDown, true);
		int tasks = runner.getTasks().size();
		// With the last argument true, the refused run creates no task, which the next assertion
		// checks.
		service.importJob(job, new ExecutionContext(), () -> fail("second run started"), true);
		assertEquals(tasks, runner.getTasks().size(), "the refused run leaves no task");
		// With false as well, the callback must never run, and the first run still holds the id
		// afterwards.
		service.importJob(job, new ExecutionContext(), () -> fail("second run started"), false);
		assertTrue(RunningJobs.instance().isRunning(job.getId()));
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The id is released after the done callback, so the test waits rather than checking once.
		await(() -> !RunningJobs.instance().isRunning(job.getId()));
		assertEquals(20000, coll("twice", "c").countDocuments());
	}

	@Test
	void cancelledExportFreesItsIdAndRunsAgain() throws Exception {
		coll("e", "c").insertOne(new Document("_id", 1));
		ExportJob job = new ExportJob(UUID.randomUUID(), List.of(new FileExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "e",
				List.of("c"), null), ExportFormat.JSON_RELAXED, new PathSource(FileSource.fromPath(dir.resolve("c.json"))))), new ExportContext());
		service.exportJob(job, new ExecutionContext(), false);
		// Cancels the newest task right after submitting. The id must be free as soon as cancel
		// returns, which the next line checks without waiting.
		runner.cancel(runner.getTasks().get(runner.getTasks().size() - 1));
		assertFalse(RunningJobs.instance().isRunning(job.getId()));
		service.exportJob(job, new ExecutionContext(), false);
		ProgressTask again = runner.getTasks().get(runner.getTasks().size() - 1);
		await(again::isFinished);
		assertEquals(ProgressTask.State.DONE, again.getState());
	}

	@Test
	void importFileAndExportDocumentsReachTheSinkAndCancelStops() throws Exception {
		Sink sink = new Sink();
		// Two documents with no separator between them still count as 2 on the sink.
		TaskHandle h = service.importFile(file("v.json", "{a: 1}{a: 2}").toString(), sink);
		await(h::isFinished);
		assertEquals(List.of(h), sink.handles);
		assertEquals(2, sink.count);
		assertEquals(TaskHandle.State.DONE, h.getState());

		// An array so the anonymous source can count its reads; each next() sleeps 20 ms and
		// returns one document, so the source never ends.
		int[] reads = {0};
		DocumentSourceInfo endless = new DocumentSourceInfo() {
			public String getDisplayString() {
				return "endless";
			}

			public List<Document> next(int max) throws Exception {
				Thread.sleep(20);
				reads[0]++;
				return List.of(new Document("i", reads[0]));
			}
		};
		List<Document> written = new java.util.concurrent.CopyOnWriteArrayList<>();
		Sink out = new Sink();
		// Passing false means the sink's document count is never updated, while the status still
		// tracks exported documents.
		TaskHandle e = service.exportDocuments(new DocumentJob(endless, written::addAll), out, false);
		await(() -> written.size() > 3);
		assertTrue(out.status.endsWith("documents exported"));
		assertEquals(0, out.count, "updatesCount=false leaves the count alone");
		e.cancel();
		await(e::isCancelled);
		// The first pause lets a read already in progress finish. The count must then stay the
		// same over a second 200 ms pause.
		Thread.sleep(200);
		int after = reads[0];
		Thread.sleep(200);
		assertEquals(after, reads[0], "the job stopped reading");
	}

	@Test
	void writeModes() throws Exception {
		MongoCollection<Document> c = coll("wm", "c");
		c.drop();
		c.insertOne(new Document("_id", 1).append("v", "old"));
		List<Document> docs = List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2).append("v", "new"));
		// INSERT clashes on the existing _id 1. That one document is reported as not written and
		// the job fails, but _id 2 is still inserted.
		ProgressTask insert = runImport(new JsonImportUnit(FileSource.fromPath(file("w.json", "{_id: 1, v: 'new'}{_id: 2, v: 'new'}")), false, target("wm", "c", WriteMode.INSERT)));
		assertEquals(ProgressTask.State.FAILED, insert.getState());
		assertTrue(find(insert, "w.json").getStatus().contains("1 document(s) not written"), find(insert, "w.json").getStatus());
		assertEquals(List.of("old", "new"), c.find().map(d -> d.getString("v")).into(new ArrayList<>()));
		// _id 3 is not in the file, so the upsert below must leave it in place.
		c.insertOne(new Document("_id", 3));
		// UPSERT overwrites _id 1 with the file's version and keeps _id 3, giving 3 documents.
		runImport(new JsonImportUnit(FileSource.fromPath(dir.resolve("w.json")), false, target("wm", "c", WriteMode.UPSERT)));
		assertEquals(3, c.countDocuments());
		assertEquals(docs.get(0), c.find(new Document("_id", 1)).first());
		// DROP_EXISTING_COLLECTION empties the collection first, so exactly the file's two
		// documents remain.
		runImport(new JsonImportUnit(FileSource.fromPath(dir.resolve("w.json")), false, target("wm", "c", WriteMode.DROP_EXISTING_COLLECTION)));
		assertEquals(docs, c.find().into(new ArrayList<>()));
	}

	@Test
	void namesAndPaths() {
		// Pluralizing keeps the leading space and changes only the word.
		assertEquals(" units", Pluralizer.pluralize(" unit", 2));
		assertEquals("1 source", Pluralizer.countOf(1, "source"));
		// Groups thousands with commas: 1234567 becomes "1,234,567".
		assertEquals("1,234,567", service.formatLong(1234567));
		ExportUnit u = new CsvExportUnit(UUID.randomUUID(), new CollectionSource(conn.getId(), "db", List.of("a"), null),
				new PathSource(FileSource.fromPath(dir)), List.of(), ',');
		assertEquals(".csv", u.getFileExtension());
		// resolvePath normalizes sub/.. away and replaces ${date} with today's date.
		assertEquals(dir.resolve("x-" + java.time.LocalDate.now() + ".csv"), u.resolvePath(Path.of(dir + "/sub/../x-${date}.csv")));
		// The title is the database joined to the first collection, then the other collections
		// separated by ", ".
		assertEquals("db.a, b", new CollectionSource(null, "db", List.of("a", "b"), null).getTitle().toString());
	}
}
