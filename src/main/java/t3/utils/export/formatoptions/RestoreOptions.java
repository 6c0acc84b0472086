package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a BSON restore unit. The input is an archive file (archive set), a whole dump folder (no database), a
 * database folder (database only) or a .bson file restored as database.collection; mappings name the collections and
 * where each goes.
 */
public class RestoreOptions {
	private final String archive;
	private final String database;
	private final String collection;
	private final boolean drop;
	private final boolean gzip;
	private final boolean stopOnError;
	private final List<FormatOption> mappings;

	public RestoreOptions(String archive, String database, String collection, boolean drop, boolean gzip,
			boolean stopOnError, List<FormatOption> mappings) {
		this.archive = archive;
		this.database = database;
		this.collection = collection;
		this.drop = drop;
		this.gzip = gzip;
		this.stopOnError = stopOnError;
		this.mappings = mappings;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public boolean isArchive() {
		return archive != null;
	}

	public boolean isWholeDump() {
		return archive == null && database == null;
	}

	public boolean isDatabaseOnly() {
		// Does not look at archive, so an archive with a database and no collection also answers
		// true.
		return database != null && collection == null;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public List<FormatOption> getMappings() {
		return mappings;
	}

	/** The mongorestore options; dumps and archives restore only the mapped namespaces, renamed where asked. */
	public List<String> getRestoreArguments() {
		List<String> a = new ArrayList<>();
		// An archive takes precedence over --db and --collection. Mappings are used only for an
		// archive or a whole dump, and must be non-null in those cases.
		if (isArchive()) a.add("--archive=" + archive);
		else if (database != null) a.add("--db=" + database);
		if (!isArchive() && collection != null) a.add("--collection=" + collection);
		if (gzip) a.add("--gzip");
		if (drop) a.add("--drop");
		if (stopOnError) a.add("--stopOnError");
		if (isArchive() || isWholeDump()) {
			for (FormatOption f : mappings) {
				// E.g. shop.orders mapped to test.orders2 adds --nsInclude=shop.orders
				// --nsFrom=shop.orders --nsTo=test.orders2. An unchanged namespace adds only
				// --nsInclude.
				String from = f.getSourceDatabase() + "." + f.getSourceCollection(), to = f.getDatabase() + "." + f.getCollection();
				a.add("--nsInclude=" + from);
				if (!from.equals(to)) {
					a.add("--nsFrom=" + from);
					a.add("--nsTo=" + to);
				}
			}
		}
		return a;
	}
}
