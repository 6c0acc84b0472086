/*
 * Shows toasts as tool shells parented to a window and stacked upwards from its bottom-right
 * corner. show with an id skips a toast while one with the same id is still open; the open map
 * tracks these and is cleared by dispose listeners. Toasts that are not sticky fade after a timer,
 * and an action link closes the toast before it runs the action.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.*;

import t3.utils.gui.ColorUtils;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/**
 * Non-modal toasts in the bottom-right corner of a shell, stacked upwards. A toast fades out after
 * a few seconds unless it is sticky; a sticky one stays until closed or acted on. UI thread only.
 */
public enum NotificationCenter {
    INSTANCE;

    /**
     * Maps ids to the toast shells currently open for them; only toasts shown with an id are
     * entered.
     */
    private final Map<UUID, Shell> open = new HashMap<>();

    public void showMessage(Shell shell, NotificationLevel level, String message) {
        open(shell, new Notification(level, level.title, message, null, null, false), null);
    }

    public void show(Shell shell, NotificationLevel level, String message) {
        showMessage(shell, level, message);
    }

    /** Shows it on the main window; while a toast with the same id is open, nothing new is shown. */
    public void show(Notification notification, UUID id) {
        // A disposed shell counts as closed here, even before its dispose listener has removed the
        // entry.
        Shell shell = open.get(id);
        if (shell == null || shell.isDisposed())
            open(mainShell(), notification, id);
    }

    /**
     * Takes the active shell or, failing that, the first visible shell, then climbs the parents so
     * the toast always sits on a top-level window.
     */
    private static Shell mainShell() {
        Shell shell = Display.getDefault().getActiveShell();
        for (Shell candidate : Display.getDefault().getShells())
            if (shell == null && candidate.isVisible())
                shell = candidate;
        while (shell != null && shell.getParent() != null)
            shell = shell.getParent().getShell();
        return shell;
    }

    private void open(Shell parent, Notification n, UUID id) {
        if (parent == null || parent.isDisposed())
            return;
        Display display = parent.getDisplay();
        Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
        popup.setLayout(LayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
        popup.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        Composite strip = new Composite(popup, SWT.NONE);
        strip.setBackground(ColorUtils.rgb(n.level.color.red, n.level.color.green, n.level.color.blue));
        strip.setLayoutData(LayoutDataFactory.fillDefaults().hint(6, SWT.DEFAULT).create());

        Composite body = new Composite(popup, SWT.NONE);
        body.setLayout(LayoutFactory.swtDefaults().numColumns(2).margins(10, 8).create());
        body.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
        Label title = new Label(body, SWT.NONE);
        title.setText(n.title);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
        // The "x" link fills the second title column and closes the toast at once.
        link(body, "x", 1).addListener(SWT.Selection, e -> popup.dispose());
        Label message = new Label(body, SWT.WRAP);
        message.setText(n.message);
        message.setLayoutData(LayoutDataFactory.fillDefaults().span(2, 1).hint(340, SWT.DEFAULT).create());
        // The action runs only after the popup is disposed, so an action that shows a new toast
        // with the same id is not blocked.
        if (n.actionLabel != null && n.action != null)
            link(body, n.actionLabel, 2).addListener(SWT.Selection, e -> {
                popup.dispose();
                n.action.run();
            });
        body.setBackground(popup.getBackground());
        for (Control control : body.getChildren()) {
            control.setBackground(popup.getBackground());
            control.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }

        popup.pack();
        // The client area is mapped to display coordinates, because the popup is a separate shell
        // positioned on the screen.
        Rectangle area = display.map(parent, null, parent.getClientArea());
        int y = area.y + area.height - 12;
        // Each visible tool shell of the parent, such as an earlier toast, lifts the bottom edge
        // to 8 pixels above its top. The new popup is not yet visible, so it does not count
        // itself.
        for (Shell other : parent.getShells())
            if (other.isVisible() && (other.getStyle() & SWT.TOOL) != 0)
                y = Math.min(y, other.getLocation().y - 8);
        // The right edge sits 12 pixels in from the parent's client area, e.g. a 300-pixel-wide
        // toast on an area ending at x=1000 starts at x=688.
        popup.setLocation(area.x + area.width - popup.getSize().x - 12, y - popup.getSize().y);
        if (id != null) {
            open.put(id, popup);
            // Removing by both key and value keeps a later toast registered under the same id in
            // the map.
            popup.addDisposeListener(e -> open.remove(id, popup));
        }
        popup.setVisible(true);
        if (!n.sticky)
            display.timerExec(6000, () -> fade(popup, 255));
    }

    private static Link link(Composite parent, String text, int span) {
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a>" + text + "</a>");
        link.setLayoutData(LayoutDataFactory.swtDefaults().span(span, 1).create());
        return link;
    }

    /**
     * Lowers the alpha by 25 every 40 ms, from 255 down to 5, then disposes the popup when alpha
     * reaches -20. It disposes about 440 ms after the fade starts, 6.44 s after the toast opens.
     */
    private static void fade(Shell popup, int alpha) {
        if (popup.isDisposed())
            return;
        if (alpha <= 0)
            popup.dispose();
        else {
            popup.setAlpha(alpha);
            popup.getDisplay().timerExec(40, () -> fade(popup, alpha - 25));
        }
    }
}
