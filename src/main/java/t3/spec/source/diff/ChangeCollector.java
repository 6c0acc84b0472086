package t3.spec.source.diff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import t3.sync.convert.document.DocumentConverter;
import t3.sync.tracking.DocumentId;

/**
 * Computes the field changes that turn document B into document A. Sub-documents present on both
 * sides are compared field by field; any other differing value (arrays included) is set whole. A
 * field missing from A is unset. _id is never touched. Values compare as BSON, so int 1 differs
 * from long 1.
 */
public class ChangeCollector {

    public List<FieldChange> collect(Document a, Document b) {
        // The id comes from A, or from B when A has no _id.
        DocumentId id = DocumentId.fromDocument(a.containsKey("_id") ? a : b);
        List<FieldChange> out = new ArrayList<>();
        // Converted to BSON first, so values compare with their exact types: int 1 against long 1
        // is a change.
        diff(id, "", DocumentConverter.toBson(a), DocumentConverter.toBson(b), out);
        return out;
    }

    private static void diff(DocumentId id, String prefix, BsonDocument a, BsonDocument b, List<FieldChange> out) {
        for (Map.Entry<String, BsonValue> e : a.entrySet()) {
            String key = e.getKey();
            // Only the top-level _id is skipped; a nested field named _id is compared like any
            // other.
            if (prefix.isEmpty() && key.equals("_id")) {
                continue;
            }
            BsonValue av = e.getValue();
            BsonValue bv = b.get(key);
            // Equal values give nothing. bv null means the field exists only in A.
            if (av.equals(bv)) {
                continue;
            }
            // Recursion needs documents on both sides whose names are all dottable. Otherwise the
            // whole value is set: {a:{x:1}} against {a:5} sets a.
            if (av.isDocument() && bv != null && bv.isDocument() && dottable(av.asDocument()) && dottable(bv.asDocument())) {
                diff(id, prefix + key + ".", av.asDocument(), bv.asDocument(), out);
            } else {
                out.add(new FieldChange(id, prefix + key, av));
            }
        }
        for (String key : b.keySet()) {
            // For example, A {x:1} and B {x:1, y:2} give unset y. Nested, A {s:{p:1}} and B
            // {s:{p:1, q:2}} give unset s.q.
            if (!a.containsKey(key) && !(prefix.isEmpty() && key.equals("_id"))) {
                out.add(new FieldChange(id, prefix + key, null));
            }
        }
    }

    /** Field names with "." or a leading "$" cannot be addressed by a dotted path. */
    private static boolean dottable(BsonDocument doc) {
        return doc.keySet().stream().noneMatch(k -> k.contains(".") || k.startsWith("$"));
    }

    /** The update document {$set: {...}, $unset: {...}} for changes of one document. */
    public static BsonDocument toUpdate(Collection<FieldChange> changes) {
        BsonDocument set = new BsonDocument();
        BsonDocument unset = new BsonDocument();
        for (FieldChange c : changes) {
            if (c.isUnset()) {
                // MongoDB ignores the value of a $unset entry.
                unset.put(c.getPath(), new BsonString(""));
            } else {
                set.put(c.getPath(), c.getValue());
            }
        }
        BsonDocument update = new BsonDocument();
        // Empty operators are left out, so no changes give an empty document.
        if (!set.isEmpty()) {
            update.put("$set", set);
        }
        if (!unset.isEmpty()) {
            update.put("$unset", unset);
        }
        return update;
    }

    /** Applies changes to a document in place, creating sub-documents along set paths. */
    public static void apply(BsonDocument doc, Collection<FieldChange> changes) {
        for (FieldChange c : changes) {
            BsonDocument parent = doc;
            String name = c.getPath();
            // A top-level field whose name contains "." is one field, not a path.
            if (!doc.containsKey(name) && name.contains(".")) {
                // A set creates the missing documents along the path. For an unset, a missing step
                // ends the walk and nothing is removed.
                String[] parts = name.split("\\.");
                for (int i = 0; i < parts.length - 1 && parent != null; i++) {
                    BsonValue child = parent.get(parts[i]);
                    // On a set, a non-document in the way is replaced: setting a.b while a is 5
                    // gives a:{b:...}.
                    if (child == null || !child.isDocument()) {
                        child = c.isUnset() ? null : new BsonDocument();
                        if (child != null) {
                            parent.put(parts[i], child);
                        }
                    }
                    parent = child == null ? null : child.asDocument();
                }
                name = parts[parts.length - 1];
            }
            if (parent != null && c.isUnset()) {
                parent.remove(name);
            } else if (parent != null) {
                parent.put(name, c.getValue());
            }
        }
    }
}
