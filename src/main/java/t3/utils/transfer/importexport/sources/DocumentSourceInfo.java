package t3.utils.transfer.importexport.sources;

import java.util.List;

import org.bson.Document;

/** A readable stream of documents with a display name such as "db.coll". */
public interface DocumentSourceInfo extends AutoCloseable {
	String getDisplayString();

	default void open() throws Exception {
	}

	/** Up to max documents; an empty list at the end. */
	List<Document> next(int max) throws Exception;

	/** The number of documents when known, else -1. */
	default long count() {
		return -1;
	}

	@Override
	default void close() throws Exception {
	}
}
