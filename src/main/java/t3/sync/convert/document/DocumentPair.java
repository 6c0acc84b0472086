package t3.sync.convert.document;

import org.bson.Document;

/** A document before (preSource) and after (sourceCopy) a change. */
public final class DocumentPair {
    public final Document preSource;
    public final Document sourceCopy;

    /**
     * Stores the given documents as they are; neither is copied.
     */
    public DocumentPair(Document preSource, Document sourceCopy) {
        this.preSource = preSource;
        this.sourceCopy = sourceCopy;
    }
}
