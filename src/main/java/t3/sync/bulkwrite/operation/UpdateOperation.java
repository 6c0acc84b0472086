/*
 * Replays change records onto the target without reading the current field values, processing
 * batches of up to 1,000 from a change cursor. For each record, the fields where after differs
 * from before form an update document. Records with identical update documents are grouped and
 * sent as one updateMany on their ids. Before any group is written, the target is asked which ids
 * exist. After a group's write succeeds, only its records with an existing id are passed to
 * record, with the record's own after and before.
 */
package t3.sync.bulkwrite.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoCommandException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import app.bulkwrite.OperationContext;
import t3.spec.source.diff.ChangeCollector;
import t3.spec.source.diff.FieldChange;
import t3.sync.cursor.BatchCursor;
import t3.sync.cursor.record.change.ChangeRecord;
import t3.sync.cursor.source.CursorSource;
import t3.sync.tracking.DocumentId;

/**
 * Multi update (previewed by UpdateBatchedTask): replays each record's before-to-after edit onto
 * the target without merging it with the target copy. Records with the same edit go out as one
 * updateMany; records with no target copy are skipped.
 */
public class UpdateOperation extends BulkOperation {
    public UpdateOperation(OperationContext context) {
        super(context);
    }

    @Override
    void apply(CursorSource source, String coll, MongoCollection<Document> target, List<Object> written) throws Exception {
        ChangeCollector collector = new ChangeCollector();
        try (BatchCursor cursor = source.openChangeCursor(coll, context.getCollectionRef(), context.getIds(),
                context.getOffset(), context.getBatchSize())) {
            while (cursor.hasNext()) {
                checkInterrupted();
                // Grouping uses BsonDocument equality. For example, two records that each only set
                // status to "done" share one key and one updateMany. Insertion order fixes the
                // order of the writes.
                Map<BsonDocument, List<ChangeRecord>> groups = new LinkedHashMap<>();
                // Keyed by identity, so two records with the same id keep separate change lists.
                Map<ChangeRecord, List<FieldChange>> changes = new IdentityHashMap<>();
                for (ChangeRecord r : cursor.nextBatch(1_000)) {
                    // An empty list means after equals before. Such a record is neither written
                    // nor looked up nor recorded.
                    List<FieldChange> c = collector.collect(r.getAfter(), r.getBefore());
                    if (!c.isEmpty()) {
                        changes.put(r, c);
                        groups.computeIfAbsent(ChangeCollector.toUpdate(c), k -> new ArrayList<>()).add(r);
                    }
                }
                // Reads only _id, and does so before any update. This set is the sole test of
                // whether a record had a target copy.
                Set<DocumentId> matched = target.find(Filters.in("_id", values(changes.keySet().stream().map(ChangeRecord::getId).toList())))
                        .projection(Projections.include("_id")).map(DocumentId::fromDocument).into(new HashSet<>());
                for (var group : groups.entrySet()) {
                    try {
                        // Sends only the edit's fields, so target fields the record does not touch
                        // keep their values.
                        target.updateMany(Filters.in("_id", group.getValue().stream().map(r -> r.getId().getValue()).toList()),
                                group.getKey());
                    } catch (MongoWriteException | MongoCommandException ex) {
                        // A failed group is logged and its records are not recorded. The remaining
                        // groups are still written.
                        Logger.error(ex, "Update {} failed", group.getKey());
                        continue;
                    }
                    group.getValue().stream().filter(r -> matched.contains(r.getId()))
                            .forEach(r -> record(r.getId(), r.getAfter(), r.getBefore(), changes.get(r), written));
                }
            }
        }
    }
}
