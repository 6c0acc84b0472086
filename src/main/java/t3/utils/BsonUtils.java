package t3.utils;

import org.bson.BsonDocument;
import org.bson.Document;

import t3.sync.convert.document.DocumentConverter;

/** BSON conversions with the driver's default codecs. */
public final class BsonUtils {
	/**
	 * Holds only static helpers, so it has no instances.
	 */
	private BsonUtils() {
	}

	public static BsonDocument toBsonDocument(Document document) {
		return DocumentConverter.toBson(document);
	}
}
