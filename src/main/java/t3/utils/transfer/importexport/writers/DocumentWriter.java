package t3.utils.transfer.importexport.writers;

import java.util.List;

import org.bson.Document;

/** Writes batches of documents; close commits, abort gives up after a failure or cancel. */
public interface DocumentWriter extends AutoCloseable {
	default void open() throws Exception {
	}

	void write(List<Document> batch) throws Exception;

	@Override
	default void close() throws Exception {
	}

	default void abort() {
		try {
			close();
		} catch (Exception e) {
			org.pmw.tinylog.Logger.debug(e);
		}
	}
}
