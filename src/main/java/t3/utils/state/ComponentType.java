package t3.utils.state;

import java.util.Map;

/**
 * Describes a kind of restorable component: its id, its version and how to build one.
 */
public abstract class ComponentType {

    /** The saved data this descriptor was rebuilt from, or null. */
    protected final Map<?, ?> rawData;

    protected ComponentType() {
        this(null);
    }

    protected ComponentType(Map<?, ?> rawData) {
        this.rawData = rawData;
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract RestorableComponent createComponent(ComponentParams params);
}
