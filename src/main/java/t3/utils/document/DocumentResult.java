package t3.utils.document;

import java.util.Set;

/** One document as it was written. */
public class DocumentResult {
	private final org.bson.Document written;

	public DocumentResult(org.bson.Document written) {
		this.written = written;
	}

	/** Null when the written document lacks the key, else a document with its _id and the key's value. */
	public Document getDocument(String key) {
		if (!written.containsKey(key)) {
			return null;
		}
		org.bson.Document d = new org.bson.Document();
		if (written.containsKey("_id")) d.append("_id", written.get("_id"));
		d.append(key, written.get(key));
		return new Document() {
			@Override
			public Object get(String k) {
				return d.get(k);
			}

			@Override
			public Set<String> keySet() {
				return d.keySet();
			}

			@Override
			public org.bson.Document toBson() {
				return d;
			}
		};
	}
}
