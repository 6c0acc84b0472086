/*
 * Reads a bulk job's records from the source collection. Each record is fed through a Pager into a
 * CursorIterator for plain documents or a BatchCursor for change records. Two paging styles exist.
 * serverPager drains one server cursor opened once with filter, sort, skip and limit. RequeryPager
 * runs a fresh query per batch, remembering the last _id and the count read so far, and retries
 * transient read failures. The constructor refuses a missing connection or a blank database name,
 * so later reads can rely on both.
 */
package t3.sync.cursor.source;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoCursorNotFoundException;
import com.mongodb.MongoNodeIsRecoveringException;
import com.mongodb.MongoNotPrimaryException;
import com.mongodb.MongoSocketException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import t3.sync.cursor.BatchCursor;
import t3.sync.cursor.CursorIterator;
import t3.sync.cursor.RecordCursor.Pager;
import t3.sync.cursor.query.args.QueryArgs;
import t3.sync.model.CollectionRef;

/**
 * The only reader of a bulk job's source records. They live in the namespace the CollectionRef
 * names; a null database falls back to this source's database, a null collection to coll.
 * Records are read in _id order.
 */
public class CursorSource {
    /**
     * Both paging styles depend on this shared ascending _id order.
     */
    private static final Bson BY_ID = Sorts.ascending("_id");
    private final QueryArgs args;

    public CursorSource(QueryArgs args) throws BulkException {
        if (args == null || args.getConnection() == null) {
            throw new BulkException("No open connection to read the source records from");
        }
        if (args.getDatabaseName() == null || args.getDatabaseName().isBlank()) {
            throw new BulkException("No source database given");
        }
        this.args = args;
    }

    public CursorIterator openDocumentCursor(String coll, CollectionRef ref) {
        return openDocumentCursor(coll, ref, null, 0, 0);
    }

    /** The page of records whose _id is in ids (all when empty), after offset, at most limit (> 0). */
    public CursorIterator openDocumentCursor(String coll, CollectionRef ref, List<Object> ids, int offset, int limit) {
        // The server cursor is opened here, when the pager is built, not on the first hasNext.
        return new CursorIterator(serverPager(find(coll, ref, ids, offset, limit)));
    }

    public BatchCursor openChangeCursor(String coll, CollectionRef ref) {
        return openChangeCursor(coll, ref, null, 0, 0);
    }

    public BatchCursor openChangeCursor(String coll, CollectionRef ref, List<Object> ids, int offset, int limit) {
        return new BatchCursor(serverPager(find(coll, ref, ids, offset, limit)));
    }

    /**
     * Every batch is a new query starting after the last _id read, so no server cursor can time
     * out. A failed query is retried up to retryLimit times (none when negative).
     */
    public BatchCursor openBatchedChangeCursor(String coll, CollectionRef ref, int retryLimit) {
        return new BatchCursor(new RequeryPager(collection(coll, ref), retryLimit));
    }

    private MongoCollection<RawBsonDocument> collection(String coll, CollectionRef ref) {
        // Each part falls back on its own. A ref with only a collection name still reads from this
        // source's database.
        String db = ref != null && ref.getDatabaseName() != null ? ref.getDatabaseName() : args.getDatabaseName();
        String name = ref != null && ref.getCollectionName() != null ? ref.getCollectionName() : coll;
        return args.getConnection().getDatabase(db).getCollection(name, RawBsonDocument.class);
    }

    private FindIterable<RawBsonDocument> find(String coll, CollectionRef ref, List<Object> ids, int offset, int limit) {
        // An empty filter document matches every record.
        Bson filter = ids == null || ids.isEmpty() ? new BsonDocument() : Filters.in("_id", ids);
        // A limit of 0 or below becomes 0, which the driver treats as no limit.
        return collection(coll, ref).find(filter).sort(BY_ID).skip(offset).limit(Math.max(limit, 0));
    }

    private static Pager serverPager(FindIterable<RawBsonDocument> find) {
        MongoCursor<RawBsonDocument> cursor = find.cursor();
        return new Pager() {
            @Override
            public List<RawBsonDocument> next(int max) {
                List<RawBsonDocument> page = new ArrayList<>();
                // Stops at max or when the server cursor is exhausted. An empty page is how
                // RecordCursor detects the end.
                while (page.size() < max && cursor.hasNext()) {
                    page.add(cursor.next());
                }
                return page;
            }

            @Override
            public void close() {
                cursor.close();
            }
        };
    }

    private static final class RequeryPager implements Pager {
        private final MongoCollection<RawBsonDocument> collection;
        private final int retryLimit;
        /**
         * The _id of the last record returned, or null before the first batch.
         */
        private BsonValue lastId;
        /**
         * Counts all records returned so far. It is the skip used when the $gt query falls short.
         */
        private int read;

        RequeryPager(MongoCollection<RawBsonDocument> collection, int retryLimit) {
            this.collection = collection;
            this.retryLimit = retryLimit;
        }

        @Override
        public List<RawBsonDocument> next(int max) {
            // The first batch has no lower bound.
            List<RawBsonDocument> page = query(lastId == null ? new BsonDocument() : Filters.gt("_id", lastId), 0, max);
            // $gt only matches _ids of the same type: go on past a type boundary by position.
            if (page.size() < max && read > 0) {
                // Only runs after a first batch. For example, with read 2000, max 1000 and 400
                // records from the $gt query, this skips 2400 records and takes up to 600 more.
                // That works because both queries sort by _id.
                page.addAll(query(new BsonDocument(), read + page.size(), max - page.size()));
            }
            if (!page.isEmpty()) {
                read += page.size();
                // Taken from the final record, which is the highest _id read so far under the
                // shared sort.
                lastId = page.get(page.size() - 1).get("_id");
            }
            return page;
        }

        private List<RawBsonDocument> query(Bson filter, int skip, int max) {
            // Tries up to retryLimit + 1 times. Exceptions of other types leave at once.
            for (int attempt = 0; ; attempt++) {
                try {
                    return collection.find(filter).sort(BY_ID).skip(skip).limit(max).into(new ArrayList<>());
                } catch (MongoSocketException | MongoTimeoutException | MongoCursorNotFoundException
                         | MongoNotPrimaryException | MongoNodeIsRecoveringException ex) {
                    // With a negative retryLimit, the first failure is rethrown.
                    if (attempt >= retryLimit) {
                        throw ex;
                    }
                    Logger.warn("Source read failed, retry {} of {}: {}", attempt + 1, retryLimit, ex.getMessage());
                }
            }
        }
    }
}
