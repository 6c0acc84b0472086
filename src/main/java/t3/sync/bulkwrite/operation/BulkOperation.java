package t3.sync.bulkwrite.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import app.bulkwrite.OperationContext;
import t3.spec.source.diff.FieldChange;
import t3.sync.cursor.source.CursorSource;
import t3.sync.tracking.DocumentId;
import t3.utils.InterruptedBulkException;

/**
 * Applies one page of source records to the target collection: the records whose _id is in the
 * context's ids (all when empty), in _id order, after the offset, at most batch size (> 0). Completes
 * the context's future once, with the ids written in this page. What was written is also added to
 * the context's shared ChangeSet, tracker and results, so they add up across pages.
 */
public abstract class BulkOperation implements Runnable {
    protected final OperationContext context;

    protected BulkOperation(OperationContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // Writes always go to the target; records come from the cursor source.
            var target = context.getSourceSpec().getTarget();
            MongoCollection<Document> collection = context.getConnection()
                    .getDatabase(target.getDatabaseName()).getCollection(target.getCollectionName());
            // Holds only this page's ids; the context's shared results collect the ids of all
            // pages.
            List<Object> written = new ArrayList<>();
            apply(context.getCursorSource(), target.getCollectionName(), collection, written);
            // The future is completed only after apply returns. On failure the catches complete it
            // exceptionally instead, so it is completed once.
            context.completeWithList(written);
        } catch (InterruptedException | MongoInterruptedException ex) {
            Logger.error(ex);
            // Both kinds of interrupt become InterruptedBulkException, so callers check a single
            // type. The flag is set again for whoever owns the thread.
            context.completeExceptionally(new InterruptedBulkException());
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Logger.error(ex);
            context.completeExceptionally(ex);
            Thread.currentThread().interrupt();
        }
    }

    /** Writes the page, calling record for every document written. */
    abstract void apply(CursorSource source, String coll, MongoCollection<Document> target, List<Object> written) throws Exception;

    /** Called between sub-batches of at most 1,000 records. */
    static void checkInterrupted() throws InterruptedBulkException {
        // Checks without clearing the flag, so the interrupt stays visible further up.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedBulkException();
        }
    }

    void record(DocumentId id, Document a, Document b, Collection<FieldChange> changes, List<Object> written) {
        // Each shared structure grows across pages. Only written is local to this page.
        context.getChangeTracker().add(id, a, b);
        context.getWriteBatch().getSeenKeys().add(id);
        context.getWriteBatch().addOperations(changes);
        context.getResults().add(id.getValue());
        written.add(id.getValue());
    }

    static List<Object> values(Collection<DocumentId> ids) {
        // Turns ids into raw _id values, the form kept in results and in written.
        return ids.stream().map(DocumentId::getValue).toList();
    }
}
