/*
 * Creates a bordered single-line Text or a read-only drop-down Combo, chosen by the constant, and
 * in dark mode recolours it from the theme, with the widget's own colours as the fallback.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

/** Creates the standard input widgets in the current theme's colours. */
public enum WidgetFactory {
    TEXT,
    COMBO;

    public Control create(Composite parent) {
        Control control = this == TEXT ? new Text(parent, SWT.BORDER | SWT.SINGLE) : new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        if (ThemeState.INSTANCE.isDarkMode()) {
            // In light mode the platform colours stay.
            control.setBackground(Theme.getColor("input-background", control.getBackground()));
            control.setForeground(Theme.getColor("foreground", control.getForeground()));
        }
        return control;
    }
}
