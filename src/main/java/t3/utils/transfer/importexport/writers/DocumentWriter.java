package t3.utils.transfer.importexport.writers;

import java.util.List;

import org.bson.Document;

/** Writes batches of documents; close commits, abort gives up after a failure or cancel. */
public interface DocumentWriter extends AutoCloseable {
	default void open() throws Exception {
	}

	/**
	 * Called zero or more times between open and close, once per batch.
	 */
	void write(List<Document> batch) throws Exception;

	@Override
	default void close() throws Exception {
	}

	/**
	 * Closes by default, so a writer that commits in close also commits on abort unless it
	 * overrides this. A failure while closing is only logged at debug level.
	 */
	default void abort() {
		try {
			close();
		} catch (Exception e) {
			org.pmw.tinylog.Logger.debug(e);
		}
	}

	/** Passes every call on to the target writer. */
	class Forwarding implements DocumentWriter {
		protected final DocumentWriter target;

		public Forwarding(DocumentWriter target) {
			this.target = target;
		}

		@Override
		public void open() throws Exception {
			target.open();
		}

		@Override
		public void write(List<Document> batch) throws Exception {
			target.write(batch);
		}

		@Override
		public void close() throws Exception {
			target.close();
		}

		@Override
		public void abort() {
			target.abort();
		}
	}
}
