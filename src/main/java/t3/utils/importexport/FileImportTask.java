package t3.utils.importexport;

import java.nio.file.Paths;
import java.util.List;

import org.bson.Document;

import t3.utils.docsview.DocsTask;
import t3.utils.transfer.importexport.jobs.DocumentCallback;
import t3.utils.transfer.importexport.sources.JsonFileSource;

/** Reads and validates a JSON file: counts its documents and reports the first syntax error with its position. */
public class FileImportTask implements DocsTask {
	private final String path;
	private volatile DocumentCallback callback = DocumentCallback.NONE;
	private volatile boolean stopped;

	public FileImportTask(String path) {
		this.path = path;
	}

	public void setCallback(DocumentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		DocumentCallback cb = callback;
		JsonFileSource src = new JsonFileSource(Paths.get(path), -1);
		long n = 0;
		try {
			src.open();
			cb.started(path, -1);
			List<Document> batch;
			while (!stopped && !(batch = src.next(1000)).isEmpty()) {
				n += batch.size();
				cb.progress(n, -1);
			}
		} catch (Exception e) {
			cb.failed(e);
			return;
		}
		if (stopped) cb.aborted(); else cb.done(n);
	}
}
