package t3.utils.export.formatoptions;

import java.util.List;

/** Options of a BSON restore unit (minimal form; the BSON import issue completes it). */
public class RestoreOptions {
	private final String database;
	private final String collection;
	private final boolean archive;
	private final boolean wholeDump;
	private final boolean databaseOnly;
	private final boolean stopOnError;
	private final List<String> restoreArguments;

	public RestoreOptions(String database, String collection, boolean archive, boolean wholeDump, boolean databaseOnly,
			boolean stopOnError, List<String> restoreArguments) {
		this.database = database;
		this.collection = collection;
		this.archive = archive;
		this.wholeDump = wholeDump;
		this.databaseOnly = databaseOnly;
		this.stopOnError = stopOnError;
		this.restoreArguments = restoreArguments;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public boolean isArchive() {
		return archive;
	}

	public boolean isWholeDump() {
		return wholeDump;
	}

	public boolean isDatabaseOnly() {
		return databaseOnly;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public List<String> getRestoreArguments() {
		return restoreArguments;
	}
}
