package t3.sync.tracking;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Insertion-ordered, thread-safe set of the ids a batch covers. */
public final class SeenKeys {
    /**
     * Uses DocumentId equality, so ids equal in value count once and the value added first is
     * kept.
     */
    private final Set<DocumentId> ids = new LinkedHashSet<>();

    private SeenKeys() {
    }

    public static SeenKeys create() {
        return new SeenKeys();
    }

    public synchronized void add(DocumentId id) {
        ids.add(id);
    }

    public synchronized int size() {
        return ids.size();
    }

    /** The raw _id values in insertion order. */
    public synchronized List<Object> values() {
        // Returns a fresh list; later adds do not show in it.
        List<Object> values = new ArrayList<>();
        ids.forEach(id -> values.add(id.getValue()));
        return values;
    }
}
