/*
 * Holds one namespace mapping for a BSON restore. RestoreOptions joins each database and
 * collection pair with a dot: ("shop", "orders", "shop", "orders") gives only
 * --nsInclude=shop.orders, while a different target also adds --nsFrom and --nsTo.
 */
package t3.utils.export.formatoptions;

/** One namespace mapping of a BSON restore: source db.coll restored as db.coll. */
public class FormatOption {
	private final String sourceDatabase;
	private final String sourceCollection;
	private final String database;
	private final String collection;

	public FormatOption(String sourceDatabase, String sourceCollection, String database, String collection) {
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.database = database;
		this.collection = collection;
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}
}
