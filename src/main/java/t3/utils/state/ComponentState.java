package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

/**
 * Saved widget values of a component, key to value (text, selection flag or selection index).
 */
public class ComponentState {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    String toJson() {
        return new Document(values).toJson();
    }

    void load(String json) {
        // Merges over the current values; a key missing from the JSON keeps its old value.
        values.putAll(Document.parse(json));
    }
}
