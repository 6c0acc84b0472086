/*
 * Runs one bulk task on a worker thread. It resolves the target database and collection from the
 * spec, lets a subclass build a write batch and change tracker, and reports the outcome or failure
 * through the context's future.
 */
package app.bulkwrite.task;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.bulkwrite.OperationContext;
import t3.sync.model.CollectionRef;
import t3.sync.cursor.query.args.QueryArgs;
import t3.sync.cursor.source.CursorSource;
import t3.spec.source.SourceSpec;
import t3.utils.InterruptedBulkException;
import t3.utils.connman.MongoConnection2;

public abstract class BulkTask implements Runnable {
    protected final OperationContext context;

    public BulkTask(OperationContext context) {
        this.context = context;
    }

    /**
     * Final, so every subclass goes through the same connection setup and completion and supplies
     * only buildResult.
     */
    @Override
    public final void run() {
        try {
            MongoConnection2 connection = context.getConnection();
            CollectionRef collectionRef = context.getCollectionRef();
            SourceSpec sourceSpec = context.getSourceSpec();
            var db = sourceSpec.getTarget().getDatabaseName();
            var coll = sourceSpec.getTarget().getCollectionName();

            final var connectedMongoCollection = connection
                    .getDatabase(db)
                    .getCollection(coll);
            // A new cursor source on the target database is built here and passed on, so tasks do
            // not use the cursor source held by the context.
            var cursorSource = new CursorSource(new QueryArgs(connection, db));
            TaskResult result = buildResult(sourceSpec, cursorSource, coll, collectionRef, connectedMongoCollection);

            context.withChangeTracker(result.changeTracker).completeWithBatch(result.writeBatch);
        } catch (InterruptedException | MongoInterruptedException ex) {
            Logger.error(ex);
            context.completeExceptionally(new InterruptedBulkException());
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Logger.error(ex);
            context.completeExceptionally(ex);
            Thread.currentThread().interrupt();
        }
    }

    abstract TaskResult buildResult(SourceSpec sourceSpec, CursorSource cursorSource, String coll, CollectionRef collectionRef, MongoCollection<Document> connectedMongoCollection) throws Exception;
}
