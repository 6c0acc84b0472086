package t3.sync.convert.document;

import org.bson.BsonDocument;
import org.bson.Document;

import t3.spec.source.diff.ChangeCollector;
import t3.sync.cursor.record.change.ChangeRecord;

/** Turns change records into document pairs and replays them onto target copies. */
public final class DocumentMapper {
    private DocumentMapper() {
    }

    public static DocumentPair toPair(ChangeRecord record) {
        // Before goes first, matching DocumentPair's (preSource, sourceCopy) order.
        return new DocumentPair(record.getBefore(), record.getAfter());
    }

    /** A copy of the target document with the record's before-to-after edit applied. */
    public static Document merge(ChangeRecord record, Document targetCopy) {
        // Edits go to a copy; targetCopy itself stays as read.
        BsonDocument merged = DocumentConverter.toBson(targetCopy);
        // Only what differs between after and before is applied; fields the edit does not touch
        // keep the target's values.
        ChangeCollector.apply(merged, new ChangeCollector().collect(record.getAfter(), record.getBefore()));
        return DocumentConverter.toDocument(merged);
    }
}
