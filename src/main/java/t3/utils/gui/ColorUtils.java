/*
 * Hands out shared colours from a cache keyed by RGB value, and looks up the toolbar text colour
 * of the current theme.
 */
package t3.utils.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/** Shared colours (SWT colours need no disposal). */
public class ColorUtils {
    private static final Map<RGB, Color> CACHE = new ConcurrentHashMap<>();

    public static Color rgb(int red, int green, int blue) {
        // Equal components give the same instance: rgb(1, 2, 3) called twice returns one Color.
        // The concurrent map lets any thread call this.
        return CACHE.computeIfAbsent(new RGB(red, green, blue), Color::new);
    }

    /** Toolbar text colour of the current theme. */
    public static Color toolbarForeground() {
        // Asks the theme for its "toolbar-foreground" entry, giving the default display's system
        // widget foreground as the second argument.
        return Theme.getColor("toolbar-foreground", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }
}
