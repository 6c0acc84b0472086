package t3.utils.importexport;

import t3.utils.transfer.importexport.jobs.DocumentCallback;

/** First pass of copying a collection onto itself through a temporary collection. */
public class SafeTempCopyCallback extends TempCopyCallback {
	public SafeTempCopyCallback(ImportExportService service, DocumentCallback next) {
		// Source and target are the same collection, so only the failure wording differs from the
		// parent.
		super(next, "the collection was left unchanged");
	}
}
