package t3.utils.document;

import java.util.Set;

import org.bson.BsonDocument;

import t3.sync.convert.document.DocumentConverter;

/** A parsed JSON object in field order, with its extended types (ObjectId, dates, longs, ...). */
public class JsonDocument {
	private final BsonDocument bson;

	/**
	 * The parsed document is kept as given, not copied.
	 */
	public JsonDocument(BsonDocument bson) {
		this.bson = bson;
	}

	public Set<String> keySet() {
		// Keys come in the field order of the parsed object.
		return bson.keySet();
	}

	public org.bson.Document toBson() {
		return DocumentConverter.toDocument(bson);
	}
}
