/*
 * Tests the bulk writer that turns records in a source collection into delete or update operations
 * on a target collection, using a test MongoDB server. Each test gets fresh database names, bulkN
 * for the target items and bulkN_src for the records, so no data is shared. runUpdateOnly builds a
 * preview of the operations without writing. submitBulk, given a start, a count and a list of ids,
 * applies them and reports the ids written. cancel stops either kind of run with an
 * InterruptedBulkException. Cases cover records with no target copy, nested merges, more than a
 * thousand records with mixed id types, and a missing action type.
 */
package app.bulkwrite;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import t3.spec.source.SourceSpec;
import t3.sync.cursor.record.DocumentFilter;
import t3.sync.model.ActionType;
import t3.sync.model.CollectionRef;
import t3.sync.tracking.DocumentId;
import t3.testsupport.TestMongo;
import t3.utils.InterruptedBulkException;
import t3.utils.connman.MongoConnection2;

class BulkWriterTest {
    private static TestMongo mongo;
    private static MongoConnection2 connection;
    /**
     * Counts the databases made so far, so each test's names differ from every earlier test's on
     * the same server.
     */
    private static int run;
    private String db;

    @BeforeAll
    static void start() {
        mongo = TestMongo.start();
        connection = mongo.open();
    }

    @AfterAll
    static void stop() {
        connection.close();
        mongo.close();
    }

    /** A writer whose records live in <db>_src.records and whose target is <db>.items. */
    private BulkWriter writer(ActionType type, boolean multi) throws Exception {
        OperationContext ctx = new OperationContextBuilder().withConnection(connection)
                .withCollectionRef(new CollectionRef(db + "_src", "records"))
                .withSourceSpec(new SourceSpec(new CollectionRef(db + "_src", null), new CollectionRef(db, "items")))
                .withActionType(type).withMulti(multi).build();
        return new BulkWriter(ctx);
    }

    @BeforeEach
    void newDatabase() {
        db = "bulk" + (++run);
    }

    private MongoCollection<Document> coll(String name) {
        // Only items lives in the target database; any other name is looked up in the source
        // database.
        return mongo.client().getDatabase(name.equals("items") ? db : db + "_src").getCollection(name);
    }

    /**
     * kv alternates keys and values, and doc with no pairs is just {_id: id}, used below as filter
     * and sort. An odd count of kv fails on the missing last value.
     */
    private static Document doc(Object id, Object... kv) {
        Document d = new Document("_id", id);
        for (int i = 0; i < kv.length; i += 2) {
            d.append((String) kv[i], kv[i + 1]);
        }
        return d;
    }

    /**
     * A change record holds the document before and after under the record's own _id.
     */
    private static Document change(Object id, Document before, Document after) {
        return new Document("_id", id).append("before", before).append("after", after);
    }

    private static <T> T get(CompletableFuture<T> f) throws Exception {
        // Waits at most 30 seconds, so a run that hangs fails the test with a timeout instead of
        // blocking it.
        return f.get(30, TimeUnit.SECONDS);
    }

    private List<Object> ids(MongoCollection<Document> c) {
        // Sorting by _id gives a fixed order to compare.
        return c.find().sort(new Document("_id", 1)).map(d -> d.get("_id")).into(new ArrayList<>());
    }

    @Test
    void deletePreviewThenApplyPageByPage() throws Exception {
        MongoCollection<Document> items = coll("items");
        for (int i = 1; i <= 5; i++) {
            items.insertOne(doc(i, "qty", 7));
        }
        // Records 2 and 4 match their targets, 3 has qty 5 against the target's 7, and 99 has no
        // target.
        coll("records").insertMany(List.of(doc(2, "qty", 7), doc(3, "qty", 5), doc(4, "qty", 7), doc(99, "qty", 1)));
        BulkWriter writer = writer(ActionType.Delete, false);

        OperationContext preview = get(writer.runUpdateOnly());
        assertEquals(DocumentFilter.Delete, preview.getWriteBatch().getType());
        // Only records with a target copy are seen, so 99 is missing.
        assertEquals(List.of(2, 3, 4), preview.getWriteBatch().getSeenKeys().values());
        // Record 3 is the only one whose fields differ from its target, so it gives the only
        // operation.
        assertEquals(List.of("3: set qty = BsonInt32{value=5}"), preview.getWriteBatch().getOperations().stream().map(Object::toString).toList());
        assertEquals(5, items.countDocuments(), "the preview writes nothing");

        // Start 0 and count 2 take records 2 and 3, and both targets are deleted.
        assertEquals(List.of(2, 3), get(writer.submitBulk(0, 2, List.of())).getResults());
        assertEquals(List.of(1, 4, 5), ids(items));
        // Start 2 and count 2 take records 4 and 99, and only 4 has a target to delete.
        assertEquals(List.of(4), get(writer.submitBulk(2, 2, List.of())).getResults(), "99 has no target copy");
        assertEquals(List.of(1, 5), ids(items));
    }

    @Test
    void multiUpdatePreviewThenApplySkipsRecordsWithoutCopy() throws Exception {
        MongoCollection<Document> items = coll("items");
        // Target 1 has a field x that the records never mention; target 3 has old, which the after
        // image drops.
        items.insertMany(List.of(doc(1, "qty", 1, "x", 0), doc(2, "qty", 1), doc(3, "tags", List.of(1), "old", true)));
        coll("records").insertMany(List.of(
                change(1, doc(1, "qty", 1), doc(1, "qty", 2)),
                change(2, doc(2, "qty", 1), doc(2, "qty", 2)),
                change(3, doc(3, "tags", List.of(1), "old", true), doc(3, "tags", List.of(1, 2)))));
        BulkWriter writer = writer(ActionType.Update, true);

        OperationContext preview = get(writer.runUpdateOnly());
        assertEquals(DocumentFilter.Update, preview.getWriteBatch().getType());
        // A field present before but gone after becomes an unset operation.
        assertEquals(List.of("1: set qty = BsonInt32{value=2}", "2: set qty = BsonInt32{value=2}",
                "3: set tags = BsonArray{values=[BsonInt32{value=1}, BsonInt32{value=2}]}", "3: unset old"),
                preview.getWriteBatch().getOperations().stream().map(Object::toString).toList());
        // The preview left the target untouched.
        assertEquals(1, items.find(doc(1)).first().get("qty"));

        items.deleteOne(doc(2));
        // Start 0, count 0 and no ids apply every record; with target 2 deleted, only 1 and 3 are
        // written.
        assertEquals(List.of(1, 3), get(writer.submitBulk(0, 0, List.of())).getResults(), "2 has no target copy left");
        // x stays on target 1 because only changed fields are set, and old is removed from 3.
        assertEquals(List.of(doc(1, "qty", 2, "x", 0), doc(3, "tags", List.of(1, 2))),
                items.find().sort(doc(1)).into(new ArrayList<>()));
    }

    @Test
    void singleUpdateMergesIntoTargetCopyAndSkipsRecordsWithoutCopy() throws Exception {
        MongoCollection<Document> items = coll("items");
        // note is absent from the records, and addr.zip is absent from the before image.
        items.insertMany(List.of(doc(1, "name", "a", "note", "keep", "addr", new Document("city", "X").append("zip", 1)), doc(2, "name", "c")));
        coll("records").insertMany(List.of(
                change(1, doc(1, "name", "a", "addr", new Document("city", "X")), doc(1, "name", "b", "addr", new Document("city", "Y"))),
                change(2, doc(2, "name", "c"), doc(2, "name", "c")),
                change(99, doc(99, "name", "z"), doc(99, "name", "w"))));
        BulkWriter writer = writer(ActionType.Update, false);

        OperationContext preview = get(writer.runUpdateOnly());
        // Only the changed leaf addr.city is set, not the whole addr, and record 2, whose before
        // and after match, gives no operation.
        assertEquals(List.of("1: set name = BsonString{value='b'}", "1: set addr.city = BsonString{value='Y'}"),
                preview.getWriteBatch().getOperations().stream().map(Object::toString).toList());
        // 99 has no target, so it is in neither the seen keys nor the change tracker.
        assertEquals(List.of(1, 2), preview.getWriteBatch().getSeenKeys().values());
        assertNull(preview.getChangeTracker().get(DocumentId.of(99)));

        // The id list selects records 1 and 99; 99 has no target, so only 1 is reported.
        OperationContext applied = get(writer.submitBulk(0, 0, List.of(1, 99)));
        assertEquals(List.of(1), applied.getResults());
        // note and addr.zip survive, as the update merges into the target copy.
        assertEquals(doc(1, "name", "b", "note", "keep", "addr", new Document("city", "Y").append("zip", 1)), items.find(doc(1)).first());
        assertEquals(doc(2, "name", "c"), items.find(doc(2)).first());
    }

    @Test
    void batchesOfMoreThanThousandRecordsIncludingMixedIdTypes() throws Exception {
        List<Document> records = new ArrayList<>();
        List<Document> targets = new ArrayList<>();
        for (int i = 0; i < 2_500; i++) {
            // The last ten ids are strings, so the batches mix Int32 and String _id values.
            Object id = i < 2_490 ? (Object) i : "s" + i;
            records.add(change(id, doc(id, "v", 0), doc(id, "v", 1)));
            targets.add(doc(id, "v", 0));
        }
        coll("items").insertMany(targets);
        coll("records").insertMany(records);

        // Both the multi and the single path see all 2,500 records, well past a thousand.
        assertEquals(2_500, get(writer(ActionType.Update, true).runUpdateOnly()).getWriteBatch().getSeenKeys().size());
        assertEquals(2_500, get(writer(ActionType.Update, false).runUpdateOnly()).getWriteBatch().getSeenKeys().size());
        // A separate writer performs the applying run.
        BulkWriter writer = writer(ActionType.Update, true);
        assertEquals(2_500, get(writer.submitBulk(0, 0, List.of())).getResults().size());
        assertEquals(2_500, coll("items").countDocuments(new Document("v", 1)));
    }

    @Test
    void cancelCompletesWithInterruptedBulkException() throws Exception {
        List<Document> records = new ArrayList<>();
        // Enough records that a run is still going when cancel is called.
        for (int i = 0; i < 20_000; i++) {
            records.add(change(i, doc(i, "v", 0), doc(i, "v", 1)));
        }
        coll("records").insertMany(records);
        BulkWriter writer = writer(ActionType.Update, true);

        // The first pass cancels a preview and the second an apply run on the same writer, so
        // cancelling must leave the writer usable.
        for (int run = 0; run < 2; run++) {
            CompletableFuture<OperationContext> f = run == 0 ? writer.runUpdateOnly() : writer.submitBulk(0, 0, List.of());
            writer.cancel();
            // The cancellation surfaces as the cause of the future's ExecutionException.
            ExecutionException ex = assertThrows(ExecutionException.class, () -> get(f));
            assertInstanceOf(InterruptedBulkException.class, ex.getCause());
            // The writer no longer reports itself running once the cancelled future has completed.
            assertFalse(writer.isRunning());
        }
    }

    @Test
    void unsupportedActionTypeIsRefused() throws Exception {
        BulkWriter writer = writer(null, false);
        // runUpdateOnly throws at once, while submitBulk below returns a future that has already
        // failed. Neither leaves the writer running.
        assertThrows(RuntimeException.class, writer::runUpdateOnly);
        assertFalse(writer.isRunning());
        CompletableFuture<OperationContext> f = writer.submitBulk(0, 10, List.of());
        assertTrue(f.isCompletedExceptionally());
        assertFalse(writer.isRunning());
    }
}
