/*
 * Checks DocumentId equality. Numeric ids compare by value across int, long, double and
 * Decimal128, so 10, 10L, 10.0 and 10.00 are equal, while the string "10" is not. Subdocument ids
 * compare numbers the same way but keep field order, so {a, b} and {b, a} differ. fromDocument
 * throws IllegalArgumentException for {x: 1}, a document with no _id field.
 */
package t3.sync.tracking;

import static org.junit.jupiter.api.Assertions.*;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

class DocumentIdTest {
    @Test
    void idsMatchLikeTheServer() {
        assertEquals(DocumentId.of(10), DocumentId.of(10L));
        assertEquals(DocumentId.of(10), DocumentId.of(10.0));
        assertEquals(DocumentId.of(10), DocumentId.of(Decimal128.parse("10.00")));
        assertNotEquals(DocumentId.of(10), DocumentId.of("10"));
        assertEquals(DocumentId.of(new Document("a", 1).append("b", 2L)), DocumentId.of(new Document("a", 1L).append("b", 2)));
        assertNotEquals(DocumentId.of(new Document("a", 1).append("b", 2)), DocumentId.of(new Document("b", 2).append("a", 1)));
        assertThrows(IllegalArgumentException.class, () -> DocumentId.fromDocument(new Document("x", 1)));
    }
}
