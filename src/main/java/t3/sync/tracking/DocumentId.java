/*
 * Wraps a document's _id so that equality and hashing match by value instead of by Java type. This
 * lets ids from source records and target copies find each other in hash maps and sets. The raw
 * value is kept for queries. A normalized key built once in the constructor drives equals and
 * hashCode.
 */
package t3.sync.tracking;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.bson.types.Decimal128;

/**
 * A document's _id. Equality follows the server's _id matching: numbers of any type with the same
 * value are equal, embedded documents compare field by field in order.
 */
public final class DocumentId {
    private final Object value;
    /**
     * Numbers become stripped BigDecimals, maps become lists of [field, normalized value] pairs,
     * lists are normalized element by element, and other values stay as they are.
     */
    private final Object key;

    private DocumentId(Object value) {
        this.value = value;
        this.key = normalize(value);
    }

    public static DocumentId fromDocument(Document document) {
        // An _id field holding null is accepted and compares equal to any other null _id.
        if (document == null || !document.containsKey("_id")) {
            throw new IllegalArgumentException("Document has no _id: " + document);
        }
        return new DocumentId(document.get("_id"));
    }

    public static DocumentId of(Object value) {
        return new DocumentId(value);
    }

    /** The raw _id, as used in {$in: [...]}. */
    public Object getValue() {
        return value;
    }

    private static Object normalize(Object v) {
        if (v instanceof Decimal128 d) {
            // NaN and infinities have no BigDecimal form, so they stay as Decimal128 values.
            return d.isNaN() || d.isInfinite() ? d : normalize(d.bigDecimalValue());
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // new BigDecimal(d) takes the double's exact binary value. So 2.0 becomes 2, which
            // equals Integer 2.
            return Double.isNaN(d) || Double.isInfinite(d) ? d : normalize(new BigDecimal(d));
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return normalize(BigDecimal.valueOf(((Number) v).longValue()));
        }
        if (v instanceof BigDecimal b) {
            // Zero of any scale or sign becomes BigDecimal.ZERO, so 0, 0.0 and -0.0 are equal.
            // stripTrailingZeros makes 5.00 and 5 the same key.
            return b.signum() == 0 ? BigDecimal.ZERO : b.stripTrailingZeros();
        }
        if (v instanceof Map<?, ?> m) {
            List<Object> entries = new ArrayList<>();
            // Keeps the map's iteration order. {a:1, b:2} and {b:2, a:1} give different keys,
            // while {a:1} and {a:1.0} give the same key.
            m.forEach((k, x) -> entries.add(Arrays.asList(k, normalize(x))));
            return entries;
        }
        if (v instanceof List<?> l) {
            return l.stream().map(DocumentId::normalize).toList();
        }
        return v;
    }

    @Override
    public boolean equals(Object o) {
        // hashCode uses the same key, so equal ids hash alike.
        return o instanceof DocumentId id && Objects.equals(key, id.key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
