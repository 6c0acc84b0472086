package t3.utils.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The component types known to this run, by type id. The application registers its types at start.
 */
public final class ComponentTypeRegistry {

    private static final ComponentTypeRegistry INSTANCE = new ComponentTypeRegistry();

    private final Map<String, ComponentType> types = new ConcurrentHashMap<>();

    public static ComponentTypeRegistry getInstance() {
        return INSTANCE;
    }

    public void register(ComponentType type) {
        // One type per id: registering an id again replaces the earlier type. A null id throws, as
        // ConcurrentHashMap rejects null keys.
        types.put(type.getType(), type);
    }

    /** Null for an unknown id. */
    public ComponentType lookup(String typeId) {
        return types.get(typeId);
    }
}
