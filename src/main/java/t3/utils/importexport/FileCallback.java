package t3.utils.importexport;

import t3.utils.docsview.ResultSink;
import t3.utils.docsview.TaskHandle;

/** Reports the validation of a JSON file ("12 documents validated", or the error with its position). */
public class FileCallback extends CallbackWrapper {
	public FileCallback(ImportExportService service, ResultSink sink, TaskHandle handle) {
		// updatesCount is true so the sink shows the validated count; there is no pass prefix.
		super(service, sink, handle, TransferType.VALIDATE, true, "");
	}
}
