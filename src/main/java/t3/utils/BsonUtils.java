package t3.utils;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistry;

import com.mongodb.MongoClientSettings;

/** BSON conversions with the driver's default codecs. */
public final class BsonUtils {
	private static final CodecRegistry REGISTRY = MongoClientSettings.getDefaultCodecRegistry();

	private BsonUtils() {
	}

	public static BsonDocument toBsonDocument(Document document) {
		return document.toBsonDocument(BsonDocument.class, REGISTRY);
	}
}
