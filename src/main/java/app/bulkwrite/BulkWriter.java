/*
 * Starts bulk delete or update work on a background worker and gives the caller a
 * CompletableFuture that the work completes with its resulting OperationContext. The constructor
 * fixes a base context with a cursor source on the source database. Each run or submit call
 * derives a fresh context bound to a new future, picks a task or operation class from the action
 * type and multi flag, and starts one worker for it. Only the most recent worker is kept, so
 * cancel and the status checks see that worker alone.
 */
package app.bulkwrite;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.bulkwrite.task.BulkTask;
import app.bulkwrite.task.DeleteTask;
import app.bulkwrite.task.UpdateBatchedTask;
import app.bulkwrite.task.UpdateCursorTask;
import t3.sync.model.ActionType;
import t3.sync.bulkwrite.operation.BulkOperation;
import t3.sync.bulkwrite.operation.DeleteOperation;
import t3.sync.bulkwrite.operation.UpdateBatchOperation;
import t3.sync.bulkwrite.operation.UpdateOperation;
import t3.sync.cursor.query.args.QueryArgs;
import t3.sync.cursor.source.BulkException;
import t3.sync.cursor.source.CursorSource;
import t3.utils.WorkerThread;
import t3.utils.connman.MongoConnection2;

public class BulkWriter {
    private final OperationContext context;
    private WorkerThread worker;

    /**
     * Builds the cursor source from the source side of the spec, so the spec must already be set
     * on the context; otherwise the chained getters throw a NullPointerException before any worker
     * exists.
     */
    public BulkWriter(OperationContext context) throws BulkException {
        MongoConnection2 connection = context.getConnection();
        var db = context.getSourceSpec().getSource().getDatabaseName();
        var cursorSource = new CursorSource(new QueryArgs(connection, db));

        this.context = context.withCursorSource(cursorSource);
    }

    public CompletableFuture<OperationContext> runUpdateOnly() {
        CompletableFuture<OperationContext> future = new CompletableFuture<>();
        // The fresh future is attached before the task is built. A context from
        // OperationContextBuilder carries an already-completed future, and completing that one
        // again would leave the returned future pending forever.
        OperationContext ctx = context.withFuture(future);

        var actionType = ctx.getActionType();
        boolean multi = ctx.isMulti();

        BulkTask runnable;
        if (actionType == ActionType.Delete) {
            runnable = new DeleteTask(ctx);
        } else if (actionType == ActionType.Update) {
            if (multi) {
                // Multi updates use the batched change cursor, and the retry limit is set here to
                // 100 in place of the builder's -1.
                runnable = new UpdateBatchedTask(ctx.withRetryLimit(100));
            } else {
                runnable = new UpdateCursorTask(ctx);
            }
        } else {
            // Unlike submitBulk, this throws to the caller rather than failing the returned
            // future, and no worker is started.
            throw new RuntimeException("Not supported action type: " + actionType);
        }

        worker = new WorkerThread(runnable, BulkTask.class.getSimpleName());
        worker.start();
        return future;
    }

    public CompletableFuture<OperationContext> submitBulk(int offset, int batchSize, List<Object> ids) {
        CompletableFuture<OperationContext> future = new CompletableFuture<>();
        // Offset, batch size and ids apply only to this submission; the base context keeps its own
        // values, so successive submissions do not affect each other.
        var ctx = context.withOffset(offset).withBatchSize(batchSize).withIds(ids).withFuture(future);

        var actionType = ctx.getActionType();
        boolean multi = ctx.isMulti();

        BulkOperation runnable = null;
        try {
            if (actionType == ActionType.Delete) {
                runnable = new DeleteOperation(ctx);
            } else if (actionType == ActionType.Update) {
                if (multi) {
                    runnable = new UpdateOperation(ctx);
                } else {
                    runnable = new UpdateBatchOperation(ctx);
                }
            } else {
                throw new RuntimeException("Not supported action type: " + actionType);
            }

            // Overwrites the previous worker reference without stopping that thread, so from here
            // on cancel and isRunning refer to this worker only.
            worker = new WorkerThread(runnable, BulkOperation.class.getSimpleName());
            worker.start();
        } catch (Exception ex) {
            Logger.error(ex);
            future.completeExceptionally(ex);
        }

        return future;
    }

    public boolean isIdle() {
        return !isRunning();
    }

    public void cancel() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    public boolean isRunning() {
        // False before any run, after the thread ends, and once the worker's interrupt flag is
        // set, for instance by cancel.
        return worker != null && worker.isAlive() && !worker.isInterrupted();
    }
}
