package t3.utils.transfer.importexport.sources;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CountOptions;

import t3.utils.connman.session.MongoSession;
import t3.utils.query.targets.CollectionTarget;

/** find() over a collection target (filter, limit). */
public class CollectionDocumentSource implements DocumentSourceInfo {
	/** Read when the job opens the source, so its limit may be changed before. */
	public final CollectionTarget target;
	private final MongoDatabase db;
	private final boolean countTotal;
	private final AutoCloseable owned;
	private MongoCursor<Document> cursor;

	/** countTotal: report the number of documents; closeSession: the source closes the session at its end. */
	public CollectionDocumentSource(MongoSession session, CollectionTarget target, boolean countTotal, boolean closeSession) {
		this(session.getDatabase(target.getDatabase()), target, countTotal, closeSession ? session : null);
	}

	public CollectionDocumentSource(MongoDatabase db, CollectionTarget target, boolean countTotal, AutoCloseable owned) {
		this.target = target;
		this.db = db;
		this.countTotal = countTotal;
		this.owned = owned;
	}

	@Override
	public String getDisplayString() {
		return target.getDatabase() + "." + target.getCollection();
	}

	@Override
	public void open() {
		FindIterable<Document> find = collection().find(target.getFilter());
		if (target.getLimit() > 0) find.limit(target.getLimit());
		cursor = find.iterator();
	}

	private MongoCollection<Document> collection() {
		return db.getCollection(target.getCollection());
	}

	@Override
	public long count() {
		if (!countTotal) return -1;
		return collection().countDocuments(target.getFilter(), new CountOptions().limit(Math.max(0, target.getLimit())));
	}

	@Override
	public List<Document> next(int max) {
		List<Document> out = new ArrayList<>();
		while (out.size() < max && cursor.hasNext()) out.add(cursor.next());
		return out;
	}

	@Override
	public void close() throws Exception {
		if (cursor != null) cursor.close();
		if (owned != null) owned.close();
	}
}
