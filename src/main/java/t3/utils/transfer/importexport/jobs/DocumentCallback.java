package t3.utils.transfer.importexport.jobs;

import java.util.List;

import org.bson.Document;

/** Events of a transfer; a job ends with exactly one of done, failed or aborted. */
public interface DocumentCallback {
	DocumentCallback NONE = new Forwarding(null);

	default void started(String name, long total) {
	}

	/** Sees each batch before it is written and may replace its documents. */
	default List<Document> process(List<Document> batch) {
		return batch;
	}

	default void progress(long count, long total) {
	}

	void done(long count);

	void failed(Throwable error);

	void aborted();

	/** Passes every event on to the next callback (if any). */
	class Forwarding implements DocumentCallback {
		protected final DocumentCallback next;

		public Forwarding(DocumentCallback next) {
			this.next = next;
		}

		@Override
		public void started(String name, long total) {
			if (next != null) next.started(name, total);
		}

		@Override
		public List<Document> process(List<Document> batch) {
			return next != null ? next.process(batch) : batch;
		}

		@Override
		public void progress(long count, long total) {
			if (next != null) next.progress(count, total);
		}

		@Override
		public void done(long count) {
			if (next != null) next.done(count);
		}

		@Override
		public void failed(Throwable error) {
			if (next != null) next.failed(error);
		}

		@Override
		public void aborted() {
			if (next != null) next.aborted();
		}
	}
}
