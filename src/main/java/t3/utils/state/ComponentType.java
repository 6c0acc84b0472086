package t3.utils.state;

import java.util.Map;

/**
 * Describes a kind of restorable component: its id, its version and how to build one.
 */
public abstract class ComponentType {

    protected ComponentType() {
    }

    /** The saved data is not kept: nothing reads it. */
    protected ComponentType(Map<?, ?> rawData) {
    }

    /**
     * A saved open entry with another version number is not restored.
     */
    public abstract int getVersion();

    public abstract String getType();

    public abstract RestorableComponent createComponent(ComponentParams params);
}
