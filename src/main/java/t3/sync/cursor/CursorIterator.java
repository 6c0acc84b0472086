/*
 * Wraps each record as raw, undecoded BSON. The caller decodes it.
 */
package t3.sync.cursor;

import org.bson.RawBsonDocument;

import t3.sync.cursor.record.raw.RawDocument;

/** Batches of plain source documents. */
public class CursorIterator extends RecordCursor<RawDocument> {
    public CursorIterator(Pager pager) {
        super(pager);
    }

    @Override
    protected RawDocument wrap(RawBsonDocument raw) {
        return new RawDocument(raw);
    }
}
