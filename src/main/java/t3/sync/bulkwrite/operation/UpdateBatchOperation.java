/*
 * Updates target documents one at a time from change records, reading batches of up to 1,000 from
 * a change cursor. For each target copy found for a batch, the record's before-to-after edit is
 * merged into the copy. The fields where the merged document differs from the copy become one
 * updateOne. These go out as a single unordered bulk write. Only writes that did not fail are
 * passed to record, with the merged document, the copy and the changes.
 */
package t3.sync.bulkwrite.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOneModel;

import app.bulkwrite.OperationContext;
import t3.spec.source.diff.ChangeCollector;
import t3.spec.source.diff.FieldChange;
import t3.sync.convert.document.DocumentMapper;
import t3.sync.cursor.BatchCursor;
import t3.sync.cursor.record.change.ChangeRecord;
import t3.sync.cursor.source.CursorSource;
import t3.sync.tracking.DocumentId;

/**
 * Single update (previewed by UpdateCursorTask): merges each record's edit into the current target
 * copy and sends the remaining changes as one updateOne per document. Records with no target copy
 * or nothing left to change are skipped; documents whose write fails are not reported.
 */
public class UpdateBatchOperation extends BulkOperation {
    public UpdateBatchOperation(OperationContext context) {
        super(context);
    }

    @Override
    void apply(CursorSource source, String coll, MongoCollection<Document> target, List<Object> written) throws Exception {
        // Holds what one update needs until the bulk result is known: the id, the merged document,
        // the target copy and its changes.
        record Pending(DocumentId id, Document merged, Document copy, List<FieldChange> changes) {
        }
        ChangeCollector collector = new ChangeCollector();
        try (BatchCursor cursor = source.openChangeCursor(coll, context.getCollectionRef(), context.getIds(),
                context.getOffset(), context.getBatchSize())) {
            while (cursor.hasNext()) {
                checkInterrupted();
                // Keyed by normalized id, so a repeated id in a batch keeps its last record.
                Map<DocumentId, ChangeRecord> page = new HashMap<>();
                for (ChangeRecord r : cursor.nextBatch(1_000)) {
                    page.put(r.getId(), r);
                }
                List<Pending> pending = new ArrayList<>();
                for (Document copy : target.find(Filters.in("_id", values(page.keySet())))) {
                    // A copy whose normalized id matches no record in the page gets a null record,
                    // which yields no changes and is skipped.
                    ChangeRecord r = page.get(DocumentId.fromDocument(copy));
                    Document merged = r == null ? null : DocumentMapper.merge(r, copy);
                    // Compares the merged document with the copy. For example, if the record
                    // changed price from 5 to 6 and the copy already has price 6, the list is
                    // empty and no write is sent.
                    List<FieldChange> c = r == null ? List.of() : collector.collect(merged, copy);
                    if (!c.isEmpty()) {
                        pending.add(new Pending(r.getId(), merged, copy, c));
                    }
                }
                if (pending.isEmpty()) {
                    continue;
                }
                Set<Integer> failed = new HashSet<>();
                try {
                    // Filters on the copy's raw _id, so the server matches exactly the document
                    // that was read. Being unordered, one failed write does not stop the rest.
                    target.bulkWrite(pending.stream().map(p -> new UpdateOneModel<Document>(
                            Filters.eq("_id", p.copy().get("_id")), ChangeCollector.toUpdate(p.changes()))).toList(),
                            new BulkWriteOptions().ordered(false));
                } catch (MongoBulkWriteException ex) {
                    Logger.error(ex);
                    // Write error indexes are positions in the submitted list, which is built in
                    // pending order, so they line up with pending's indexes. Any other exception
                    // leaves the method.
                    ex.getWriteErrors().forEach(e -> failed.add(e.getIndex()));
                }
                for (int i = 0; i < pending.size(); i++) {
                    Pending p = pending.get(i);
                    if (!failed.contains(i)) {
                        record(p.id(), p.merged(), p.copy(), p.changes(), written);
                    }
                }
            }
        }
    }
}
