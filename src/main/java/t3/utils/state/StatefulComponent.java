package t3.utils.state;

import org.eclipse.swt.widgets.Control;

/**
 * A component whose registered widget values are saved when it is disposed and written back when
 * it is built again from saved state.
 */
public interface StatefulComponent {

    ComponentState getState();

    /**
     * The live registered component of that class with equal params; else one rebuilt from saved
     * state through its (ComponentState subclass, ComponentParams) constructor; else null.
     */
    static Object get(Class<?> componentClass, ComponentParams params) {
        return StateStore.find(componentClass, params);
    }

    /**
     * Registers the component under the params last looked up for its class. A Control must
     * re-declare this public: SWT's Control has a package-private register() that is linked first.
     */
    default void register() {
        StateStore.register(this);
    }

    default void registerWidget(Control control, String key) {
        StateStore.widgets(this).put(key, control);
    }

    /** Writes the state being restored back into the registered widgets. */
    default void restoreState() {
        StateStore.apply(this);
    }

    default void saveState(ComponentState state) {
        StateStore.collect(this, state);
    }
}
