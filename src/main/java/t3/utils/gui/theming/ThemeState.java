package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;

/** The current theme flag, taken from the system theme on first use. */
public enum ThemeState {
    INSTANCE;

    /**
     * Null until the first read; later changes of the system theme are not picked up.
     */
    private Boolean darkMode;

    public boolean isDarkMode() {
        if (darkMode == null)
            darkMode = Display.isSystemDarkTheme();
        return darkMode;
    }
}
