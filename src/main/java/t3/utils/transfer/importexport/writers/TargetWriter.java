/*
 * Sends document batches to one MongoDB collection, either directly or through a separate
 * collection that is renamed over the target at close. open picks and prepares the collection, and
 * write sends each non-empty batch, keeping a count of documents refused in a bulk write. close
 * first does the rename and then throws if any document was refused. abort drops the separate
 * collection instead of renaming it, so the target keeps its former content.
 */
package t3.utils.transfer.importexport.writers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.bson.Document;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.RenameCollectionOptions;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import t3.utils.connman.session.MongoSession;
import t3.utils.export.WriteMode;

/**
 * Writes into db.coll: DROP_EXISTING_COLLECTION drops it first, INSERT inserts, UPSERT replaces by _id or inserts.
 * With replaceTarget the documents go to a collection aside that replaces the target at close. Documents the server
 * refuses are counted and reported when the writer closes.
 */
public class TargetWriter implements DocumentWriter {
	private final MongoDatabase db;
	private final String coll;
	private final WriteMode mode;
	private final boolean replaceTarget;
	private MongoCollection<Document> target;
	private long errors;
	private String firstError;

	public TargetWriter(MongoSession session, String db, String coll, WriteMode mode) {
		this(session.getDatabase(db), coll, mode, false);
	}

	public TargetWriter(MongoDatabase db, String coll, WriteMode mode, boolean replaceTarget) {
		this.db = db;
		this.coll = coll;
		this.mode = mode;
		this.replaceTarget = replaceTarget;
	}

	@Override
	public void open() {
		if (replaceTarget) {
			// Six random digits keep the name apart from the target, e.g. items.replace- and six
			// digits for coll items; the drop clears anything left under that name.
			target = db.getCollection(coll + ".replace-" + RandomStringUtils.randomNumeric(6));
			target.drop();
		} else {
			target = db.getCollection(coll);
			// DROP_EXISTING_COLLECTION is checked only on the direct path, since the separate
			// collection has just been dropped anyway.
			if (mode == WriteMode.DROP_EXISTING_COLLECTION) target.drop();
		}
	}

	@Override
	public void write(List<Document> batch) {
		// Empty batches are skipped before any server call, as the driver rejects an empty list of
		// writes.
		if (batch.isEmpty()) return;
		try {
			if (mode == WriteMode.UPSERT) {
				List<WriteModel<Document>> ops = new ArrayList<>();
				for (Document d : batch) {
					// A document with an _id replaces the stored document of that _id, or is
					// inserted if none exists; one without an _id is a plain insert and gets a
					// generated _id.
					ops.add(d.containsKey("_id") ? new ReplaceOneModel<>(Filters.eq("_id", d.get("_id")), d, new ReplaceOptions().upsert(true))
							: new InsertOneModel<>(d));
				}
				target.bulkWrite(ops);
			} else {
				// Unordered, so after one document fails, e.g. on a duplicate _id, the server
				// still tries the rest of the batch.
				target.insertMany(batch, new InsertManyOptions().ordered(false));
			}
		} catch (MongoBulkWriteException e) {
			// Each refused document adds one to the count, and only the first message is kept for
			// the report. Failures of other kinds propagate to the caller.
			errors += e.getWriteErrors().size();
			if (firstError == null) firstError = e.getWriteErrors().get(0).getMessage();
		}
	}

	@Override
	public void close() {
		if (replaceTarget && target != null) {
			// dropTarget lets the rename replace an existing target collection.
			target.renameCollection(new MongoNamespace(db.getName(), coll), new RenameCollectionOptions().dropTarget(true));
		}
		if (errors > 0) {
			// Thrown after the rename, so refused documents do not stop the swap, e.g. "3
			// document(s) not written to shop.items: " followed by the first message.
			throw new IllegalStateException(errors + " document(s) not written to " + db.getName() + "." + coll + ": " + firstError);
		}
	}

	@Override
	public void abort() {
		// Only the separate collection is dropped; documents already written to a direct target
		// stay.
		if (replaceTarget && target != null) target.drop();
	}
}
