package t3.utils.shortcuts;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;

/**
 * Key combinations of menu items (SWT accelerators: modifiers | key).
 */
public enum MenuShortcut {

    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(SWT.MOD1 | SWT.MOD2 | 'T');

    private final int[] accelerators;

    MenuShortcut(int... accelerators) {
        this.accelerators = accelerators;
    }

    public int getFirstAccelerator() {
        return accelerators[0];
    }

    /** The first combination as shown to the user, e.g. "Ctrl+Shift+T". */
    public String formatFirstKeyCombination() {
        return SWTKeySupport.convertAcceleratorToKeyStroke(getFirstAccelerator()).format();
    }
}
