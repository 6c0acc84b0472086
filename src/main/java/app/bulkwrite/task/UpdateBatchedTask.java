/*
 * Builds an update write batch directly from a batched change cursor, taking the cursor's retry
 * limit from the context. Each change record is split into its pre-source copy and source copy,
 * and their diff becomes operations without any lookup in the target collection. Records are read
 * in batches of up to 1,000, and every record's id is added to the seen keys and the tracker.
 */
package app.bulkwrite.task;

import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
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
import t3.sync.convert.document.DocumentPair;
import t3.sync.WriteBatch;
import t3.spec.source.SourceSpec;
import t3.spec.source.diff.ChangeCollector;
import t3.utils.InterruptedBulkException;

public class UpdateBatchedTask extends BulkTask {
    public UpdateBatchedTask(OperationContext context) {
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

        // The limit passed here is whatever withRetryLimit set, or -1 if it was never set;
        // BulkWriter's multi update path sets 100.
        try (BatchCursor batchCursor = cursorSource.openBatchedChangeCursor(coll, collectionRef, context.getRetryLimit())) {
            while (batchCursor.hasNext()) {
                // Checked only between batches, so a cancel waits for the current batch to finish.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedBulkException();
                }

                for (ChangeRecord changeRecord : batchCursor.nextBatch(1_000)) {

                    DocumentPair docPair = DocumentMapper.toPair(changeRecord);
                    Document preSource = docPair.preSource;
                    Document sourceCopy = docPair.sourceCopy;

                    final DocumentId id = changeRecord.getId();
                    // The argument order is (sourceCopy, preSource): collect(A, B) gives the changes
                    // that turn B into A, so the ops apply the record's edit, as UpdateCursorTask's
                    // (edited target copy, target copy) do. Keep collect below in the same order.
                    changeTracker.add(id, sourceCopy, preSource);
                    seenKeys.add(id);

                    ops.addAll(changeCollector.collect(sourceCopy, preSource));
                }
            }

            // Set inside the try, so the batch is complete before the cursor is closed on return.
            writeBatch.setSeenKeys(seenKeys);
            writeBatch.setOperations(new LinkedList<>(ops));

            return new TaskResult(writeBatch, changeTracker);
        }
    }
}
