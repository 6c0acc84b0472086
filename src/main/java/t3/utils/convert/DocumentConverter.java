package t3.utils.convert;

import org.bson.Document;

import t3.utils.document.JsonDocument;

/** Turns parsed JSON into driver documents, keeping field order and extended types. */
public final class DocumentConverter {
	private DocumentConverter() {
	}

	/**
	 * The conversion itself is done by JsonDocument.toBson.
	 */
	public static Document toDocument(JsonDocument json) {
		return json.toBson();
	}
}
