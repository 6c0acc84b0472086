package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

public class LayoutUtils {

    /** A GridLayout with the given columns and SWT's default margins and spacing. */
    public static GridLayout gridLayout(int columns) {
        // Columns are not forced to equal width.
        return new GridLayout(columns, false);
    }
}
