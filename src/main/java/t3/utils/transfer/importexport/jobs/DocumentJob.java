package t3.utils.transfer.importexport.jobs;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.docsview.DocsTask;
import t3.utils.transfer.importexport.sources.DocumentSourceInfo;
import t3.utils.transfer.importexport.writers.DocumentWriter;

/**
 * Reads the source in batches, passes each batch through the callback, writes it and reports the count. Stops when
 * asked; closes source and writer; ends with exactly one of done / failed / aborted.
 */
public class DocumentJob implements DocsTask {
	static final int BATCH = 1000;
	private final DocumentSourceInfo source;
	private final DocumentWriter writer;
	private volatile DocumentCallback callback = DocumentCallback.NONE;
	private volatile boolean stopped;

	public DocumentJob(DocumentSourceInfo source, DocumentWriter writer) {
		this.source = source;
		this.writer = writer;
	}

	public void setCallback(DocumentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void stop() {
		stopped = true;
	}

	private boolean stopRequested() {
		return stopped || Thread.currentThread().isInterrupted();
	}

	@Override
	public void run() {
		DocumentCallback cb = callback;
		long n = 0;
		try {
			source.open();
			long total = source.count();
			cb.started(source.getDisplayString(), total);
			writer.open();
			List<Document> batch;
			while (!stopRequested() && !(batch = source.next(BATCH)).isEmpty()) {
				List<Document> out = cb.process(batch);
				writer.write(out);
				n += out.size();
				cb.progress(n, total);
			}
			if (stopRequested()) {
				writer.abort();
				closeSource();
				cb.aborted();
				return;
			}
			writer.close();
			closeSource();
			cb.done(n);
		} catch (Throwable e) {
			writer.abort();
			closeSource();
			if (stopRequested()) cb.aborted(); else cb.failed(e);
		}
	}

	private void closeSource() {
		try {
			source.close();
		} catch (Exception e) {
			Logger.debug(e);
		}
	}
}
