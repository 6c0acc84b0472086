package t3.utils.export.importunits;

import t3.utils.export.DocumentSource;

/** A JSON file; with multiple queries (several documents) it is validated while it is imported. */
public class JsonImportUnit extends ImportUnit {
	private final DocumentSource source;
	/**
	 * Only stored here and read back through hasMultipleQueries.
	 */
	private final boolean multipleQueries;

	public JsonImportUnit(DocumentSource source, boolean multipleQueries, TargetSettings target) {
		super(target);
		this.source = source;
		this.multipleQueries = multipleQueries;
	}

	public DocumentSource getSource() {
		return source;
	}

	public boolean hasMultipleQueries() {
		return multipleQueries;
	}
}
