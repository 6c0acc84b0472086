package t3.utils.query.targets;

import org.bson.conversions.Bson;

/** Which documents to read from one collection: an optional filter and a limit (0 or less = none). */
public class CollectionTarget {
	private final Bson filter;
	private final String database;
	private final String collection;
	/**
	 * Starts at 0, meaning no limit, until set.
	 */
	private int limit;

	private CollectionTarget(Bson filter, String database, String collection) {
		this.filter = filter;
		this.database = database;
		this.collection = collection;
	}

	/** A null filter reads every document. */
	public static CollectionTarget of(Bson filter, String database, String collection) {
		return new CollectionTarget(filter, database, collection);
	}

	public Bson getFilter() {
		// A fresh empty document on each call, which matches every document.
		return filter != null ? filter : new org.bson.Document();
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
