/*
 * Reads change records in batches by decoding each raw record with the driver's default codecs.
 * ChangeRecord then fills in any missing before or after side.
 */
package t3.sync.cursor;

import org.bson.RawBsonDocument;

import t3.sync.convert.document.DocumentConverter;
import t3.sync.cursor.record.change.ChangeRecord;

/** Batches of change records {_id, before, after}. */
public class BatchCursor extends RecordCursor<ChangeRecord> {
    public BatchCursor(Pager pager) {
        super(pager);
    }

    @Override
    protected ChangeRecord wrap(RawBsonDocument raw) {
        return new ChangeRecord(DocumentConverter.toDocument(raw));
    }
}
