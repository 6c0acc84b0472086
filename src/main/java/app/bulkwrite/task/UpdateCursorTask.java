/*
 * Builds an update write batch. It reads change records in batches of up to 1,000, fetches the
 * target collection's documents with the same _id values, and diffs each merged copy against the
 * stored copy. Change records whose _id the collection does not return produce no seen key, no
 * tracker entry and no operation. Operations are gathered in a LinkedHashSet, so repeats drop out
 * while first-seen order is kept.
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
import t3.sync.cursor.BatchCursor;
import t3.sync.cursor.record.DocumentFilter;
import t3.sync.cursor.record.change.ChangeRecord;
import t3.sync.cursor.source.CursorSource;
import t3.sync.convert.document.DocumentMapper;
import t3.sync.WriteBatch;
import t3.spec.source.SourceSpec;
import t3.spec.source.diff.ChangeCollector;
import t3.utils.InterruptedBulkException;

/**
 * Pairs each change record with the target's copy of that document, then diffs the merged
 * copy against it.
 */
public class UpdateCursorTask extends BulkTask {
    public UpdateCursorTask(OperationContext context) {
        super(context);
    }

    @Override
    protected TaskResult buildResult(SourceSpec sourceSpec, CursorSource cursorSource, String coll, CollectionRef collectionRef, MongoCollection<Document> connectedMongoCollection) throws Exception {
        final Set ops = new LinkedHashSet<>();
        final ChangeCollector changeCollector = new ChangeCollector();
        final WriteBatch writeBatch = new WriteBatch(sourceSpec);
        final SeenKeys seenKeys = SeenKeys.create();
        final ChangeTracker changeTracker = ChangeTracker.create();

        writeBatch.setType(DocumentFilter.Update);

        // Unlike the batched change cursor, this cursor takes no retry limit.
        try (BatchCursor batchCursor = cursorSource.openChangeCursor(coll, collectionRef)) {
            while (batchCursor.hasNext()) {
                // Checked once per batch, so a cancel waits for up to 1,000 records to be handled.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedBulkException();
                }

                List<Object> mongoIds = new ArrayList<>();
                // Rebuilt for each batch. A later record with the same id replaces the earlier
                // one, so only the last change for that id in a batch is merged.
                Map<DocumentId, ChangeRecord> docsById = new HashMap<>();

                for (ChangeRecord changeRecord : batchCursor.nextBatch(1_000)) {
                    DocumentId docId = changeRecord.getId();
                    docsById.put(docId, changeRecord);
                    mongoIds.add(docId.getValue());
                }

                // One $in query per batch fetches the stored copies. For example, 1,000 record ids
                // of which 990 exist give 990 diffs, and the other 10 records are skipped.
                final var mongoCursor = connectedMongoCollection
                        .find(new Document("_id",
                                new Document("$in", mongoIds)))
                        .cursor();
                while (mongoCursor.hasNext()) {
                    final Document destCopy = mongoCursor.next();
                    // Uses get, which leaves the entry in the map; the whole map is discarded when
                    // the next batch starts.
                    final ChangeRecord changeRecord = docsById.get(DocumentId.fromDocument(destCopy));
                    // Builds the edited view by combining the change record with the target
                    // copy.
                    final Document merged = DocumentMapper.merge(changeRecord, destCopy);

                    // Seen keys come from the stored copy's _id, so they cover only documents that
                    // exist in the collection.
                    seenKeys.add(DocumentId.fromDocument(destCopy));

                    // Recorded as (merged copy, target copy): the same before/after order
                    // used for collect below.
                    changeTracker.add(DocumentId.fromDocument(destCopy), merged, destCopy);
                    ops.addAll(changeCollector.collect(merged, destCopy));
                }
            }
        }

        writeBatch.setSeenKeys(seenKeys);
        writeBatch.setOperations(new LinkedList<>(ops));

        return new TaskResult(writeBatch, changeTracker);
    }
}
