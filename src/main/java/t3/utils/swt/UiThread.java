package t3.utils.swt;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.*;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

/** Getting back to the UI thread, plus small widget helpers. */
public class UiThread {

    /**
     * Creates a display on the calling thread if none exists yet.
     */
    public static Display getDisplay() { return Display.getDefault(); }

    /** Runs later on the UI thread; nothing happens once the display is disposed. */
    public static void asyncExec(Runnable runnable) {
        Display display = getDisplay();
        // asyncExec on a disposed display throws SWTException.
        if (!display.isDisposed())
            display.asyncExec(runnable);
    }

    /** Runs later on the UI thread, only if the control is still alive then. */
    public static void asyncExec(Control control, Runnable runnable) {
        // Checked now and again when the runnable runs, since the control may be disposed in
        // between. A null control does nothing.
        if (!isDisposed(control))
            control.getDisplay().asyncExec(() -> {
                if (!control.isDisposed())
                    runnable.run();
            });
    }

    /** Runs on the control's UI thread: inline when already there, otherwise later. */
    public static void runOnShell(Control control, Runnable runnable) {
        if (isDisposed(control))
            return;
        // Running inline keeps the call in order with the surrounding UI code instead of deferring
        // it.
        if (control.getDisplay().getThread() == Thread.currentThread())
            runnable.run();
        else
            asyncExec(control, runnable);
    }

    /**
     * Null counts as disposed, so callers may pass widgets that were never built.
     */
    public static boolean isDisposed(Widget widget) { return widget == null || widget.isDisposed(); }

    public static void setEnabled(Control control, boolean enabled) {
        runOnShell(control, () -> control.setEnabled(enabled));
    }

    /** A horizontal line across all columns of the parent's grid. */
    public static void addSeparator(Composite parent) {
        // Any layout other than a GridLayout counts as one column.
        int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
        // Horizontal grab makes the line stretch over the whole row.
        new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).span(columns, 1).create());
    }

    /** A separator item of the given width holding a vertical line or an empty spacer control. */
    public static ToolItem addSeparator(ToolBar toolBar, int width, boolean line) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        item.setWidth(width);
        // An empty Composite leaves a blank gap of the given width instead of a line.
        item.setControl(line ? new Label(toolBar, SWT.SEPARATOR | SWT.VERTICAL) : new Composite(toolBar, SWT.NONE));
        return item;
    }

    /** An empty cell spanning span.x columns and span.y rows. */
    public static void addFiller(Composite parent, Point span) {
        // swtDefaults alignment keeps the label from stretching; it only occupies cells.
        new Label(parent, SWT.NONE).setLayoutData(LayoutDataFactory.swtDefaults().span(span.x, span.y).create());
    }

    /** A wrapping Label (or Link) that fills the column width. */
    public static Control createWrappingText(Composite parent, boolean link) {
        Control text = link ? new Link(parent, SWT.WRAP) : new Label(parent, SWT.WRAP);
        // The width hint of 100 keeps the preferred width small, so the text wraps at the column
        // width instead of widening the column to the full text.
        text.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).create());
        return text;
    }

    /** An info label as the next grid cell; hovering shows the text wrapped at widthPx. */
    public static void addInfoTooltip(Composite parent, String text, int widthPx) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setText("(?)");
        // The JFace ToolTip hooks itself to the icon in its constructor, so no reference is kept.
        new ToolTip(icon) {
            @Override
            protected Composite createToolTipContentArea(Event event, Composite area) {
                Composite panel = new Composite(area, SWT.NONE);
                panel.setLayout(new GridLayout());
                Label label = new Label(panel, SWT.WRAP);
                label.setText(text);
                label.setLayoutData(LayoutDataFactory.fillDefaults().hint(widthPx, SWT.DEFAULT).create());
                return panel;
            }
        };
    }

    /** Opens the href of a clicked link in the system browser. */
    public static void handleLinks(Link link) {
        link.addListener(SWT.Selection, event -> {
            // Clicks without a target are ignored.
            if (event.text != null && !event.text.isEmpty())
                Program.launch(event.text);
        });
    }

    public static void enableBrowserLinks(Link link) { handleLinks(link); }

    /** Gives the composite and its children the dark theme's colours; light mode keeps the system ones. */
    public static void styleComposite(Composite composite) {
        if (ThemeState.INSTANCE.isDarkMode())
            style(composite, Theme.getColor("background", composite.getBackground()), Theme.getColor("foreground", composite.getForeground()));
    }

    /**
     * Applies to every descendant present now; children added later keep their own colours.
     */
    private static void style(Control control, Color background, Color foreground) {
        control.setBackground(background);
        control.setForeground(foreground);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                style(child, background, foreground);
    }

    public static void drawBorder(GC gc, Control control, Color color) { drawBorder(gc, control, color, true, true, true, true); }

    /** Draws a 1 px line on each side whose flag is set. */
    public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean bottom, boolean left, boolean right) {
        // The last pixel column and row sit at size - 1, so the lines stay inside the control.
        int x = control.getSize().x - 1, y = control.getSize().y - 1;
        gc.setForeground(color);
        if (top)
            gc.drawLine(0, 0, x, 0);
        if (bottom)
            gc.drawLine(0, y, x, y);
        if (left)
            gc.drawLine(0, 0, 0, y);
        if (right)
            gc.drawLine(x, 0, x, y);
    }

    /** Scales pixels by the display's DPI (96 = 100%). */
    public static int scale(int pixels) { return Math.round(pixels * getDisplay().getDPI().x / 96f); }
    /**
     * Uses the vertical DPI, which can differ from the horizontal; at 120 DPI scaleY(10) = 13
     * (12.5 rounded).
     */
    public static int scaleY(int pixels) { return Math.round(pixels * getDisplay().getDPI().y / 96f); }
}
