package t3.utils.document;

/** One document as it was written. */
public class DocumentResult {
	private final org.bson.Document written;

	public DocumentResult(org.bson.Document written) {
		this.written = written;
	}

	/** Null when the written document lacks the key, else the written document. */
	public Document getDocument(String key) {
		// The view reads through to the written document; it is not a copy.
		return written.containsKey(key) ? written::get : null;
	}
}
