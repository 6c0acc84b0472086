/*
 * Deletes from the target every document on the requested source page that still has a copy there,
 * one cursor batch at a time. Each batch of up to 1,000 raw records is decoded and keyed by
 * normalized _id. The target is then queried for those ids, and ids without a copy are dropped.
 * The rest go out in one deleteMany, and each deleted id is passed to record with its source
 * document, its target copy and the field changes between the two.
 */
package t3.sync.bulkwrite.operation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.bulkwrite.OperationContext;
import t3.spec.source.diff.ChangeCollector;
import t3.sync.convert.document.DocumentConverter;
import t3.sync.cursor.CursorIterator;
import t3.sync.cursor.record.raw.RawDocument;
import t3.sync.cursor.source.CursorSource;
import t3.sync.tracking.DocumentId;

/** Deletes the page's documents from the target; records with no target copy are skipped. */
public class DeleteOperation extends BulkOperation {
    public DeleteOperation(OperationContext context) {
        super(context);
    }

    @Override
    void apply(CursorSource source, String coll, MongoCollection<Document> target, List<Object> written) throws Exception {
        ChangeCollector collector = new ChangeCollector();
        // The cursor is limited to the context's ids, offset and batch size. try-with-resources
        // closes it even when a batch throws.
        try (CursorIterator it = source.openDocumentCursor(coll, context.getCollectionRef(), context.getIds(),
                context.getOffset(), context.getBatchSize())) {
            while (it.hasNext()) {
                // Runs once per batch, before that batch's reads or writes.
                checkInterrupted();
                // Insertion order keeps records in the cursor's _id order. A repeated id keeps
                // only its last document.
                Map<DocumentId, Document> page = new LinkedHashMap<>();
                for (RawDocument raw : it.nextBatch(1_000)) {
                    Document doc = DocumentConverter.toDocument(raw);
                    page.put(DocumentId.fromDocument(doc), doc);
                }
                Map<DocumentId, Document> copies = new HashMap<>();
                for (Document copy : target.find(Filters.in("_id", values(page.keySet())))) {
                    copies.put(DocumentId.fromDocument(copy), copy);
                }
                // Drops every id with no target copy. Because DocumentId compares numbers by
                // value, a source Integer 5 still matches a target Long 5.
                page.keySet().retainAll(copies.keySet());
                // Skips a batch with no copies, so no empty $in delete is sent and nothing is
                // recorded.
                if (!page.isEmpty()) {
                    target.deleteMany(Filters.in("_id", values(page.keySet())));
                    page.forEach((id, doc) -> record(id, doc, copies.get(id), collector.collect(doc, copies.get(id)), written));
                }
            }
        }
    }
}
