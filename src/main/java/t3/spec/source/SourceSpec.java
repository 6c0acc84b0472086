package t3.spec.source;

import t3.sync.model.CollectionRef;

/**
 * Where a bulk job's source records live (the source database) and which collection it writes
 * (the target).
 */
public final class SourceSpec {
    /**
     * Records are read from source; only target is written.
     */
    private final CollectionRef source;
    private final CollectionRef target;

    public SourceSpec(CollectionRef source, CollectionRef target) {
        this.source = source;
        this.target = target;
    }

    public CollectionRef getSource() {
        return source;
    }

    public CollectionRef getTarget() {
        return target;
    }
}
