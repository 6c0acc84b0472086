/*
 * Wraps one job's DocumentCallback events: each event builds a status text, shows it on the sink
 * and passes the same text to the task handle, so the results view and the task list agree.
 */
package t3.utils.importexport;

import t3.utils.ErrorUtils;
import t3.utils.Pluralizer;
import t3.utils.docsview.ResultSink;
import t3.utils.docsview.TaskHandle;
import t3.utils.transfer.importexport.jobs.DocumentCallback;

/** Turns job events into handle state and sink text, e.g. "Pass 1/2 (source → temp): 1,234 documents copied". */
public class CallbackWrapper implements DocumentCallback {
	private final ImportExportService service;
	private final ResultSink sink;
	private final TaskHandle handle;
	private final String verb;
	private final boolean updatesCount;
	private final String prefix;

	public CallbackWrapper(ImportExportService service, ResultSink sink, TaskHandle handle, TransferType type,
			boolean updatesCount, String prefix) {
		this.service = service;
		this.sink = sink;
		this.handle = handle;
		this.verb = type.verb;
		this.updatesCount = updatesCount;
		this.prefix = prefix;
	}

	private String text(long count) {
		// The count is clamped to 2 before the int cast, so a count past the int range cannot wrap
		// negative; 1,234 reaches pluralize as 2.
		return prefix + service.formatLong(count) + Pluralizer.pluralize(" document", (int) Math.min(count, 2)) + " " + verb;
	}

	@Override
	public void started(String name, long total) {
		handle.start();
		sink.setStatus(text(0));
	}

	@Override
	public void progress(long count, long total) {
		String msg = text(count);
		sink.setStatus(msg);
		// When updatesCount is false, only the status text changes on the sink.
		if (updatesCount) sink.setDocumentCount(count);
		handle.progress(count, total, msg);
	}

	@Override
	public void done(long count) {
		String msg = text(count);
		sink.setStatus(msg);
		if (updatesCount) sink.setDocumentCount(count);
		handle.done(msg);
	}

	@Override
	public void failed(Throwable error) {
		// Failure and cancel texts replace the count text, keeping only the prefix.
		sink.setStatus(prefix + ErrorUtils.describe("", error));
		handle.fail(error);
	}

	@Override
	public void aborted() {
		sink.setStatus(prefix + "Cancelled");
		handle.cancel();
	}
}
