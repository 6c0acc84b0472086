/*
 * Holds one change that ChangeCollector finds in one document, tagged with that document's id;
 * toUpdate turns a group of them into $set and $unset, and apply replays them on a BsonDocument.
 */
package t3.spec.source.diff;

import java.util.Objects;

import org.bson.BsonValue;

import t3.sync.tracking.DocumentId;

/** One change to one document: SET a dotted path to a value, or UNSET it (value null). */
public final class FieldChange {
    private final DocumentId id;
    private final String path;
    private final BsonValue value;

    FieldChange(DocumentId id, String path, BsonValue value) {
        this.id = id;
        this.path = path;
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public BsonValue getValue() {
        return value;
    }

    /**
     * Only a Java null value means unset; a field set to BSON null carries a BsonNull value, so it
     * stays a set.
     */
    public boolean isUnset() {
        return value == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldChange c && id.equals(c.id) && path.equals(c.path) && Objects.equals(value, c.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path, value);
    }

    @Override
    public String toString() {
        return id + ": " + (isUnset() ? "unset " + path : "set " + path + " = " + value);
    }
}
