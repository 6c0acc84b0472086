package t3.sync.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

import t3.sync.convert.document.DocumentPair;

/**
 * Per-document pair shown by the preview: A is the state the target should have, B the state it
 * is compared against. Thread-safe; adding an id again replaces its entry.
 */
public final class ChangeTracker {
    /**
     * Keeps first-insertion order; adding an id again replaces its pair but keeps the original
     * position.
     */
    private final Map<DocumentId, DocumentPair> pairs = new LinkedHashMap<>();

    private ChangeTracker() {
    }

    public static ChangeTracker create() {
        return new ChangeTracker();
    }

    public synchronized void add(DocumentId id, Document a, Document b) {
        // b becomes preSource and a becomes sourceCopy, which is why the arguments look swapped.
        pairs.put(id, new DocumentPair(b, a));
    }

    /** The pair for an id: preSource = B (compared against), sourceCopy = A (wanted state). */
    public synchronized DocumentPair get(DocumentId id) {
        return pairs.get(id);
    }
}
