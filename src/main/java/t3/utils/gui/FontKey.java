package t3.utils.gui;

import org.eclipse.swt.SWT;

/** A font derived from the system font: height change in points and style. */
public enum FontKey {
    IN_APP_REGISTRATION_DIALOG_TITLE_FONT(5, SWT.BOLD),
    DIALOG_TITLE_DESCRIPTION_FONT(0, SWT.NORMAL),
    DIALOG_SWITCH_TO_FREE_TITLE_FONT(6, SWT.BOLD);

    /**
     * Points added to the system font's height; e.g. a 9 pt system font plus 5 gives 14 pt.
     */
    final int heightDelta;
    final int style;

    FontKey(int heightDelta, int style) {
        this.heightDelta = heightDelta;
        this.style = style;
    }
}
