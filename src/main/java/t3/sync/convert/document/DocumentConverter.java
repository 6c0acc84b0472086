package t3.sync.convert.document;

import org.bson.BsonDocument;
import org.bson.RawBsonDocument;
import org.bson.Document;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DocumentCodec;

import com.mongodb.MongoClientSettings;

import t3.sync.cursor.record.raw.RawDocument;

/** Decodes and encodes records with the driver's default codecs, so _id types match target reads. */
public final class DocumentConverter {
    /**
     * Built once from the driver's default registry and shared by every conversion.
     */
    private static final DocumentCodec CODEC = new DocumentCodec(MongoClientSettings.getDefaultCodecRegistry());

    private DocumentConverter() {
    }

    public static Document toDocument(RawDocument rawDocument) {
        return toDocument(rawDocument.getRaw());
    }

    public static Document toDocument(BsonDocument bson) {
        // A RawBsonDocument is decoded directly; any other BsonDocument is encoded first so both
        // take the same decoding path.
        RawBsonDocument raw = bson instanceof RawBsonDocument r ? r : new RawBsonDocument(bson, new BsonDocumentCodec());
        return raw.decode(CODEC);
    }

    /** A mutable BSON deep copy of the document. */
    public static BsonDocument toBson(Document document) {
        // Encoding then decoding gives a result that shares no state with document, so edits to it
        // leave document unchanged.
        return new RawBsonDocument(document, CODEC).decode(new BsonDocumentCodec());
    }
}
