package t3.utils.importexport;

import t3.utils.ErrorUtils;
import t3.utils.transfer.importexport.jobs.DocumentCallback;

/** First pass of a copy through a temporary collection: a failure says the target was left unchanged. */
public class TempCopyCallback extends DocumentCallback.Forwarding {
	private final String unchanged;

	public TempCopyCallback(ImportExportService service, DocumentCallback next) {
		this(next, "the target collection was left unchanged");
	}

	/**
	 * Package-private so a subclass can supply its own phrase about the unchanged target.
	 */
	TempCopyCallback(DocumentCallback next, String unchanged) {
		super(next);
		this.unchanged = unchanged;
	}

	@Override
	public void failed(Throwable error) {
		// The message names the failed pass and the untouched target; the original error stays the
		// cause.
		super.failed(new Exception(ErrorUtils.describe("Copy to the temporary collection failed, " + unchanged + ": ", error), error));
	}
}
