package t3.utils.export.paths;

import t3.utils.export.DocumentSource;

/** Where an export unit writes. */
public interface ExportOutput {
	/**
	 * FileExportUnit casts this to FileSource when it writes.
	 */
	DocumentSource getDestination();
}
