package t3.utils.document;

import java.util.Set;

import org.bson.BsonDocument;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

/** A parsed JSON object in field order, with its extended types (ObjectId, dates, longs, ...). */
public class JsonDocument implements Document {
	private final BsonDocument bson;

	public JsonDocument(BsonDocument bson) {
		this.bson = bson;
	}

	public BsonDocument getBsonDocument() {
		return bson;
	}

	@Override
	public Object get(String key) {
		return toBson().get(key);
	}

	@Override
	public Set<String> keySet() {
		return bson.keySet();
	}

	@Override
	public org.bson.Document toBson() {
		return new DocumentCodec().decode(bson.asBsonReader(), DecoderContext.builder().build());
	}
}
