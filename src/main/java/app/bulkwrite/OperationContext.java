/*
 * Carries every input and output of one bulk run: connection, collection reference, cursor source,
 * spec, ids, action type, multi flag, offset, batch size, retry limit, change tracker, write
 * batch, result list and the future that reports completion. Each with* method copies all fourteen
 * fields into a new instance with one field replaced, so callers build a per-run context by
 * chaining. The lists, tracker and batch stay shared by reference between copies unless replaced.
 * The complete* methods finish the held future with a copy carrying new results or a new write
 * batch, which is how a worker hands its output back to whoever holds that future.
 */
package app.bulkwrite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.sync.ChangeSet;
import t3.sync.WriteBatch;
import t3.sync.model.ActionType;
import t3.sync.model.CollectionRef;
import t3.sync.tracking.ChangeTracker;
import t3.sync.cursor.source.CursorSource;
import t3.spec.source.SourceSpec;
import t3.utils.connman.MongoConnection2;

// Immutable; every with* call returns a copy that shares the same future
public class OperationContext {
    private final MongoConnection2 connection;
    private final CollectionRef collectionRef;
    private final CursorSource cursorSource;
    private final SourceSpec sourceSpec;

    private final List<Object> ids;
    private final ActionType actionType;
    private final boolean multi;

    private final int offset;
    private final int batchSize;
    private final int retryLimit;

    private final ChangeTracker changeTracker;
    private final WriteBatch writeBatch;
    private final CompletableFuture<OperationContext> future;
    private final List<Object> results;

    /**
     * Package-private entry used by OperationContextBuilder. It starts every run with a new
     * tracker, an empty ChangeSet, an empty result list and an already-completed future, so
     * complete* calls have no effect until withFuture supplies an open future.
     */
    OperationContext(MongoConnection2 connection, CollectionRef collectionRef, CursorSource cursorSource,
                     SourceSpec sourceSpec, List<Object> ids, ActionType actionType,
                     int offset, int batchSize, int retryLimit, boolean multi) {
        this.connection = connection;
        this.collectionRef = collectionRef;
        this.cursorSource = cursorSource;
        this.sourceSpec = sourceSpec;
        this.ids = ids;
        this.actionType = actionType;
        this.offset = offset;
        this.batchSize = batchSize;
        this.retryLimit = retryLimit;
        this.multi = multi;
        changeTracker = ChangeTracker.create();
        writeBatch = new ChangeSet();
        future = CompletableFuture.completedFuture(null);
        results = new ArrayList<>();
    }

    /**
     * Full copy constructor behind every with* method; it stores the given objects as they are,
     * without copying them.
     */
    private OperationContext(MongoConnection2 connection, CollectionRef collectionRef, CursorSource cursorSource,
                             SourceSpec sourceSpec, List<Object> ids, ActionType actionType,
                             int offset, int batchSize, int retryLimit, boolean multi,
                             ChangeTracker changeTracker, WriteBatch writeBatch,
                             CompletableFuture<OperationContext> future, List<Object> results) {
        this.connection = connection;
        this.collectionRef = collectionRef;
        this.cursorSource = cursorSource;
        this.sourceSpec = sourceSpec;
        this.ids = ids;
        this.actionType = actionType;
        this.offset = offset;
        this.batchSize = batchSize;
        this.retryLimit = retryLimit;
        this.multi = multi;
        this.changeTracker = changeTracker;
        this.writeBatch = writeBatch;
        this.future = future;
        this.results = results;
    }

    public boolean isMulti() {
        return multi;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public MongoConnection2 getConnection() {
        return connection;
    }

    public CollectionRef getCollectionRef() {
        return collectionRef;
    }

    public CursorSource getCursorSource() {
        return cursorSource;
    }

    public SourceSpec getSourceSpec() {
        return sourceSpec;
    }

    public List<Object> getIds() {
        return ids;
    }

    public int getOffset() {
        return offset;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public ChangeTracker getChangeTracker() {
        return changeTracker;
    }

    public List<Object> getResults() {
        return results;
    }

    /**
     * Completes the held future with a copy whose results are the given list; if the future is
     * already done, the call has no effect and the copy is discarded.
     */
    public void completeWithList(List<Object> results) {
        future.complete(withResults(results));
    }

    /**
     * BulkTask calls this after withChangeTracker, so the value the future delivers carries both
     * the task's tracker and its write batch.
     */
    public void completeWithBatch(WriteBatch writeBatch) {
        future.complete(withWriteBatch(writeBatch));
    }

    /**
     * Only the future is touched; the context holds no error state of its own.
     */
    public void completeExceptionally(Exception ex) {
        future.completeExceptionally(ex);
    }

    public WriteBatch getWriteBatch() {
        return writeBatch;
    }

    /**
     * BulkWriter calls this once in its constructor; a context from the builder has a null cursor
     * source until then.
     */
    public OperationContext withCursorSource(CursorSource cursorSource) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    public OperationContext withOffset(int offset) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    public OperationContext withBatchSize(int batchSize) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    public OperationContext withRetryLimit(int retryLimit) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    public OperationContext withChangeTracker(ChangeTracker changeTracker) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    /**
     * The only with* method that swaps the future. Copies made after this call complete the new
     * future, while copies made before keep the old one.
     */
    public OperationContext withFuture(CompletableFuture<OperationContext> future) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    /**
     * Replaces the list reference rather than appending to the existing list.
     */
    public OperationContext withResults(List<Object> results) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    public OperationContext withWriteBatch(WriteBatch writeBatch) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }

    /**
     * Stores the caller's list as given, so later changes the caller makes to that list show
     * through this context.
     */
    public OperationContext withIds(List<Object> ids) {
        return new OperationContext(connection, collectionRef, cursorSource, sourceSpec, ids, actionType, offset, batchSize, retryLimit, multi, changeTracker, writeBatch, future, results);
    }
}
