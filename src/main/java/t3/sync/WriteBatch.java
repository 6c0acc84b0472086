/*
 * Gathers what pages of a bulk job wrote or would write: the filter kind, the ids seen and the
 * field changes in the order they were added. The fields are volatile and the change list is a
 * synchronized list, so they can be read and updated from more than one thread.
 */
package t3.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import t3.spec.source.SourceSpec;
import t3.spec.source.diff.FieldChange;
import t3.sync.cursor.record.DocumentFilter;
import t3.sync.tracking.SeenKeys;

/**
 * The result of a preview, or the accumulator of applied pages: the batch kind, the ids it covers
 * and the field changes in first-seen order.
 */
public class WriteBatch {
    private volatile DocumentFilter type;
    private volatile SeenKeys seenKeys = SeenKeys.create();
    private final List<FieldChange> operations = Collections.synchronizedList(new ArrayList<>());

    public WriteBatch(SourceSpec sourceSpec) {
    }

    protected WriteBatch() {
    }

    public DocumentFilter getType() {
        return type;
    }

    public void setType(DocumentFilter type) {
        this.type = type;
    }

    public SeenKeys getSeenKeys() {
        return seenKeys;
    }

    public void setSeenKeys(SeenKeys seenKeys) {
        this.seenKeys = seenKeys;
    }

    public List<FieldChange> getOperations() {
        return operations;
    }

    /**
     * Clears and refills while holding the list's own lock, the same lock addOperations takes. A
     * concurrent add therefore lands wholly before the clear or wholly after the refill, never in
     * between.
     */
    public void setOperations(List<FieldChange> operations) {
        synchronized (this.operations) {
            this.operations.clear();
            this.operations.addAll(operations);
        }
    }

    public void addOperations(Collection<FieldChange> operations) {
        this.operations.addAll(operations);
    }
}
