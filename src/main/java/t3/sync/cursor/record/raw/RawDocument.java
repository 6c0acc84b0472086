package t3.sync.cursor.record.raw;

import org.bson.RawBsonDocument;

/** One source record as undecoded BSON. */
public final class RawDocument {
    private final RawBsonDocument raw;

    public RawDocument(RawBsonDocument raw) {
        // Keeps the bytes as given; nothing is decoded here.
        this.raw = raw;
    }

    public RawBsonDocument getRaw() {
        return raw;
    }
}
