/*
 * Checks ChangeCollector, which turns the differences between two documents into set and unset
 * changes that make the second document equal the first, each labelled with the _id. The changes
 * are compared in their printed form. Nested subdocuments are compared field by field and give
 * dotted paths. Arrays, type changes and subdocuments with dotted keys are replaced whole.
 */
package t3.spec.source.diff;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class ChangeCollectorTest {
    private final ChangeCollector collector = new ChangeCollector();

    /**
     * Parses both JSON strings and compares the changes as strings, so these tests depend on the
     * changes' toString format.
     */
    private List<String> diff(String a, String b) {
        return collector.collect(Document.parse(a), Document.parse(b)).stream().map(Object::toString).toList();
    }

    @Test
    void nestedFieldsAreDottedAndArraysReplacedWhole() {
        assertEquals(List.of("1: set a.c = BsonInt32{value=2}"),
                diff("{_id: 1, a: {b: 1, c: 2}, d: 1}", "{_id: 1, a: {b: 1, c: 3}, d: 1}"));
        assertEquals(List.of("1: set arr = BsonArray{values=[{\"x\": 1}, BsonInt32{value=2}]}"),
                diff("{_id: 1, arr: [{x: 1}, 2]}", "{_id: 1, arr: [{x: 2}, 2]}"));
        // The value changes from a subdocument to a number, so s is set whole to the first
        // document's value.
        assertEquals(List.of("1: set s = {\"q\": 1}"), diff("{_id: 1, s: {q: 1}}", "{_id: 1, s: 5}"));
        // A name that cannot be dotted: the parent is set whole.
        assertEquals(List.of("1: set m = {\"a.b\": 1}"), diff("{_id: 1, m: {'a.b': 1}}", "{_id: 1, m: {'a.b': 2}}"));
    }

    @Test
    void addedFieldsAreSetAndRemovedFieldsUnset() {
        // n and z get the first document's values; s.k and m exist only in the second document and
        // are unset, with s's nested field given as a dotted path, and all sets come before the
        // unsets.
        assertEquals(List.of("1: set n = BsonInt32{value=1}", "1: set z = BsonNull", "1: unset s.k", "1: unset m"),
                diff("{_id: 1, n: 1, z: null, s: {}}", "{_id: 1, m: 1, z: 0, s: {k: 1}}"));
    }

    @Test
    void equalDocumentsGiveNothingAndTypesCount() {
        assertEquals(List.of(), diff("{_id: 1, a: {b: [1, 2]}, c: 'x'}", "{_id: 1, a: {b: [1, 2]}, c: 'x'}"));
        // Documents that differ only in _id give no changes.
        assertEquals(List.of(), diff("{_id: 1}", "{_id: 2}"), "_id is never touched");
        Document a = new Document("_id", 1).append("v", 1);
        Document b = new Document("_id", 1).append("v", 1L);
        // An int 1 and a long 1 count as different, so one change is produced.
        assertEquals(1, collector.collect(a, b).size());
    }
}
