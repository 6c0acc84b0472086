/*
 * Stateful components are found by class and params: `find` returns a live registered one with
 * equal params, else rebuilds one from JSON saved under "state." plus the class name, through a
 * (ComponentState subclass, ComponentParams) constructor. While that constructor runs, `pending`
 * holds the loaded state so `apply` can write it into the widgets registered by then. `register`
 * ties a component to the params of the latest `find` for its class and saves its state on
 * dispose. Restorable components sit in `open` until disposed, and the first one tracked in a
 * shell makes that shell write type-to-version pairs to "state.open" when it is disposed.
 */
package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.prefs.Preferences;
import t3.utils.prefs.SettingsStore;

/**
 * Live and saved state of both component kinds, in the settings store: "state.open" = the types of
 * the restorable components open when their window closed, "state.&lt;class&gt;" = the widget values
 * of a stateful component as it was disposed. UI thread only.
 */
final class StateStore {

    private static final String OPEN_KEY = "state.open";
    /**
     * Insertion order makes `find` return the earliest registered match; the value is null for a
     * class registered without a prior `find`.
     */
    private static final Map<StatefulComponent, ComponentParams> live = new LinkedHashMap<>();
    private static final Map<StatefulComponent, Map<String, Control>> widgets = new HashMap<>();
    /**
     * Written by every `find`, read by `register`, so a component must register after the `find`
     * for its class and before the next one.
     */
    private static final Map<Class<?>, ComponentParams> lastParams = new HashMap<>();
    private static final Set<RestorableComponent> open = new LinkedHashSet<>();
    /**
     * Non-null only inside the constructor call in `find`; otherwise `apply` has no state and sets
     * nothing.
     */
    private static ComponentState pending;

    private StateStore() {
    }

    private static SettingsStore store() {
        return Preferences.instance().store();
    }

    static Object find(Class<?> type, ComponentParams params) {
        // Recorded even when nothing is found, so a component the caller then builds itself
        // registers under these params.
        lastParams.put(type, params);
        for (Map.Entry<StatefulComponent, ComponentParams> e : live.entrySet()) {
            if (type.isInstance(e.getKey()) && Objects.equals(e.getValue(), params)) {
                return e.getKey();
            }
        }
        final String json = store().get("state." + type.getName(), null);
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            final Class<?>[] p = ctor.getParameterTypes();
            // The first parameter may be any ComponentState subtype, the second must be exactly
            // ComponentParams, and nothing is tried without saved JSON.
            if (json != null && p.length == 2 && ComponentState.class.isAssignableFrom(p[0]) && p[1] == ComponentParams.class) {
                try {
                    final Constructor<?> stateCtor = p[0].getDeclaredConstructor();
                    stateCtor.setAccessible(true);
                    // Set before the constructor runs so a `restoreState` call made inside it sees
                    // the loaded values.
                    pending = (ComponentState) stateCtor.newInstance();
                    pending.load(json);
                    ctor.setAccessible(true);
                    final StatefulComponent component = (StatefulComponent) ctor.newInstance(pending, params);
                    register(component);
                    return component;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    Logger.warn(e, "Cannot restore {}", type.getName());
                } finally {
                    pending = null;
                }
            }
        }
        return null;
    }

    static void register(StatefulComponent component) {
        live.put(component, lastParams.get(component.getClass()));
        if (component instanceof Widget) {
            ((Widget) component).addDisposeListener(e -> {
                // One saved state per class, so the instance disposed last wins; it is written
                // before the entries below are removed.
                store().put("state." + component.getClass().getName(), component.getState().toJson());
                live.remove(component);
                widgets.remove(component);
            });
        }
    }

    static Map<String, Control> widgets(StatefulComponent component) {
        // Created on first use, so widgets may be registered before the component itself.
        return widgets.computeIfAbsent(component, c -> new LinkedHashMap<>());
    }

    static void apply(StatefulComponent component) {
        final ComponentState state = pending;
        widgets(component).forEach((key, control) -> {
            final Object value = state == null ? null : state.get(key);
            // A value is written only when its Java type matches the control kind; missing keys
            // and mismatches leave the widget as it is.
            if (value instanceof String && control instanceof Text) {
                ((Text) control).setText((String) value);
            } else if (value instanceof Boolean && control instanceof Button) {
                ((Button) control).setSelection((Boolean) value);
            } else if (value instanceof Integer && control instanceof Combo) {
                ((Combo) control).select((Integer) value);
            }
        });
    }

    static void collect(StatefulComponent component, ComponentState state) {
        // Other control kinds store null; a Combo with no selection stores -1.
        widgets(component).forEach((key, control) -> state.put(key, control instanceof Text ? ((Text) control).getText()
                : control instanceof Button ? (Object) ((Button) control).getSelection()
                : control instanceof Combo ? (Object) ((Combo) control).getSelectionIndex() : null));
    }

    static boolean wasOpen(ComponentType type) {
        final String json = store().get(OPEN_KEY, null);
        // The saved version must equal the current one: saved {"x": 2} against version 3 gives
        // false, so nothing is restored.
        return json != null && Objects.equals(Document.parse(json).get(type.getType()), type.getVersion());
    }

    /** Tracks a restorable component until disposed; its shell saves the open ones as it is disposed. */
    static void track(RestorableComponent component) {
        open.add(component);
        if (component instanceof Control) {
            final Control control = (Control) component;
            // A component closed earlier leaves the set, so only those still open when the shell
            // goes are written.
            control.addDisposeListener(e -> open.remove(component));
            // The shell data flag keeps it to one save listener per shell.
            if (control.getShell().getData(OPEN_KEY) == null) {
                control.getShell().setData(OPEN_KEY, Boolean.TRUE);
                control.getShell().addDisposeListener(e -> {
                    final Document types = new Document();
                    // Keyed by type id, so two open components of one type give one entry.
                    open.forEach(c -> types.put(c.getComponentType().getType(), c.getComponentType().getVersion()));
                    // Replaces the whole key, dropping anything saved before.
                    store().put(OPEN_KEY, types.toJson());
                });
            }
        }
    }
}
