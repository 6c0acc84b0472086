package t3.utils.state;

/**
 * A component that is opened again on the next start if it was open when its window closed.
 */
public interface RestorableComponent {

    /**
     * Builds the component again if one of this type (same version) was open at the last close;
     * otherwise, or when the type is unknown (null), returns null.
     */
    static Object restore(Class<?> componentClass, ComponentType type, ComponentParams params) {
        // Only the version saved at the last close counts, so a type whose version changed starts
        // closed.
        if (type == null || !StateStore.wasOpen(type)) {
            return null;
        }
        final RestorableComponent component = type.createComponent(params);
        // Tracked again, so it is saved as open once more when this window closes.
        component.registerOpen();
        return component;
    }

    ComponentType getComponentType();

    String getTypeId();

    /**
     * Records the component as open; it is saved as such when its window closes. (Not named
     * register: SWT's Control has a package-private register() that would be linked instead.)
     */
    default void registerOpen() {
        StateStore.track(this);
    }
}
