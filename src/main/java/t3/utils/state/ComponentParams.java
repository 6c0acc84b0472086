package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values a component is built from (alternating key, value). Equal when the values are equal,
 * so a live component can be found again for the same parameters.
 */
public final class ComponentParams {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public ComponentParams(Object... keysAndValues) {
        // A trailing key with no value is ignored, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // A key that is not a String throws ClassCastException.
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean equals(Object other) {
        // Map equality ignores insertion order.
        return other instanceof ComponentParams && values.equals(((ComponentParams) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
