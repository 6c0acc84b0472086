package t3.sync.cursor.record.change;

import org.bson.Document;

import t3.sync.tracking.DocumentId;

/**
 * One update record {_id, before, after}: _id is the target document's id, before and after the
 * whole document around the edit. A missing side counts as an empty document; both sides carry
 * the _id.
 */
public final class ChangeRecord {
    private final DocumentId id;
    private final Document before;
    private final Document after;

    public ChangeRecord(Document record) {
        // Throws IllegalArgumentException when the record itself has no _id.
        id = DocumentId.fromDocument(record);
        before = side(record, "before");
        after = side(record, "after");
    }

    private Document side(Document record, String name) {
        Document doc = record.get(name, Document.class);
        // A side that carries its own _id is returned as read, even if that _id differs from the
        // record's.
        if (doc != null && doc.containsKey("_id")) {
            return doc;
        }
        // _id is put first so it leads the field order; the side's fields are copied after it and,
        // having no _id, cannot overwrite it.
        Document withId = new Document("_id", id.getValue());
        if (doc != null) {
            withId.putAll(doc);
        }
        return withId;
    }

    public DocumentId getId() {
        return id;
    }

    public Document getBefore() {
        return before;
    }

    public Document getAfter() {
        return after;
    }
}
