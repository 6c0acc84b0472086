/*
 * Builds a delete write batch. It reads documents from the cursor in batches of up to 1,000, looks
 * up the same _id values in the target collection, and diffs each cursor document against the copy
 * the collection returns. Only ids found in both places reach the seen keys, the tracker and the
 * operations. Operations are deduplicated in first-seen order before being stored as a list.
 */
package app.bulkwrite.task;

import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.bulkwrite.OperationContext;
import t3.sync.model.CollectionRef;
import t3.sync.tracking.ChangeTracker;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.SeenKeys;
import t3.sync.cursor.record.DocumentFilter;
import t3.sync.cursor.record.raw.RawDocument;
import t3.sync.cursor.source.CursorSource;
import t3.sync.cursor.CursorIterator;
import t3.sync.convert.document.DocumentConverter;
import t3.sync.WriteBatch;
import t3.spec.source.SourceSpec;
import t3.spec.source.diff.ChangeCollector;
import t3.utils.InterruptedBulkException;

public class DeleteTask extends BulkTask {

    public DeleteTask(OperationContext context) {
        super(context);
    }

    @Override
    protected TaskResult buildResult(SourceSpec sourceSpec, CursorSource cursorSource, String coll, CollectionRef collectionRef, MongoCollection<Document> connectedMongoCollection) throws Exception {
        final Set ops = new LinkedHashSet<>();
        final ChangeCollector changeCollector = new ChangeCollector();
        final WriteBatch writeBatch = new WriteBatch(sourceSpec);
        final SeenKeys seenKeys = SeenKeys.create();
        final ChangeTracker changeTracker = ChangeTracker.create();

        writeBatch.setType(DocumentFilter.Delete);

        // The try-with-resources closes the cursor both on normal exit and on an exception,
        // including the interrupt thrown below.
        try (CursorIterator cursorIterator = cursorSource.openDocumentCursor(coll, collectionRef)) {
            while (cursorIterator.hasNext()) {
                // Checked once per batch, so a cancel takes effect only after the current batch of
                // up to 1,000 documents is handled.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedBulkException();
                }

                // Created fresh for each batch, so the $in query and the lookup cover only this
                // batch's ids.
                final Map<DocumentId, Document> docsById = new HashMap<>();
                final List<Object> mongoIds = new ArrayList<>();

                for (RawDocument rawDoc : cursorIterator.nextBatch(1_000)) {
                    Document document = DocumentConverter.toDocument(rawDoc);
                    DocumentId docId = DocumentId.fromDocument(document);
                    // If an id repeats within a batch, the map keeps only its last document, while
                    // the id still appears twice in the $in list.
                    docsById.put(docId, document);
                    mongoIds.add(docId.getValue());
                }

                // Fetch the collection's copies of this batch by _id
                final var mongoDocsCursor = connectedMongoCollection
                        .find(new Document("_id",
                                new Document("$in", mongoIds)))
                        .cursor();

                while (mongoDocsCursor.hasNext()) {
                    final Document after = mongoDocsCursor.next();

                    // Uses remove rather than get, so each cursor document pairs with at most one
                    // collection copy. Ids the collection lacks stay in the map and are dropped
                    // with it. For example, a batch of 3 ids with 2 found gives 2 seen keys and no
                    // operations for the third id.
                    final Document before = docsById.remove(DocumentId.fromDocument(after));
                    final DocumentId id = DocumentId.fromDocument(before);
                    seenKeys.add(id);

                    // The order is (cursor document, collection copy), the same order the collect
                    // call uses.
                    changeTracker.add(id, before, after);
                    ops.addAll(changeCollector.collect(before, after));
                }
            }
        }

        writeBatch.setSeenKeys(seenKeys);
        // The LinkedHashSet has already dropped repeated operations while keeping the order in
        // which they were first collected.
        writeBatch.setOperations(new LinkedList<>(ops));

        return new TaskResult(writeBatch, changeTracker);
    }
}
