package t3.utils.shortcuts;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;

/**
 * Key combinations of menu items (SWT accelerators: modifiers | key).
 */
public enum MenuShortcut {

    /**
     * MOD1 is Command on macOS and Ctrl elsewhere, MOD2 is Shift; the key is an upper-case char.
     */
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(SWT.MOD1 | SWT.MOD2 | 'T');

    private final int accelerator;

    MenuShortcut(int accelerator) {
        this.accelerator = accelerator;
    }

    public int getFirstAccelerator() {
        return accelerator;
    }

    /** The first combination as shown to the user, e.g. "Ctrl+Shift+T". */
    public String formatFirstKeyCombination() {
        return LegacyActionTools.convertAccelerator(accelerator);
    }
}
