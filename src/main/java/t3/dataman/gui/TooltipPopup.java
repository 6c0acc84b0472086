/*
 * Hand-made tooltip for toolbar items, shown in its own small shell at a point given in display
 * coordinates. It works for disabled items too, which get no native tooltip. The popup appears as
 * soon as it is constructed and stays until dispose is called.
 */
package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Tooltip of a toolbar item, also for disabled items (which get no native tooltip). */
class TooltipPopup {
    final Shell shell;

    TooltipPopup(Point displayLocation, Shell parent, String text, boolean disabledItem) {
        // A tool shell that floats on top and takes no focus, so the main window keeps keyboard
        // focus while the tip shows.
        shell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());
        Label label = new Label(shell, SWT.NONE);
        label.setText(text);
        label.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        // Dark grey text marks the tip of a disabled item.
        label.setForeground(shell.getDisplay().getSystemColor(disabledItem ? SWT.COLOR_DARK_GRAY : SWT.COLOR_INFO_FOREGROUND));
        shell.pack();
        // Offsets the popup 12 pixels right and 20 down from the given point.
        shell.setLocation(displayLocation.x + 12, displayLocation.y + 20);
        shell.setVisible(true);
    }

    void dispose() {
        // Lets dispose be called after the shell is already gone, for example when it was disposed
        // together with its parent.
        if (!shell.isDisposed())
            shell.dispose();
    }
}
