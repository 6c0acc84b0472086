/*
 * Pairs the write batch a task built with the change tracker it filled, for BulkTask to place into
 * the completed context.
 */
package app.bulkwrite.task;

import t3.sync.WriteBatch;
import t3.sync.tracking.ChangeTracker;

class TaskResult {
    final WriteBatch writeBatch;
    final ChangeTracker changeTracker;

    public TaskResult(WriteBatch writeBatch, ChangeTracker changeTracker) {

        this.writeBatch = writeBatch;
        this.changeTracker = changeTracker;
    }
}
