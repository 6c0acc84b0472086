package t3.dataman.gui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.trial.dialog.UnlockFeaturesDialog;
import t3.utils.AppContext;
import t3.utils.AppFeature;
import t3.utils.ToolKind;

/**
 * A toolbar item's action: a tool the licence doesn't cover opens the unlock-features dialog,
 * otherwise the tool opens (by default its tab in the main window).
 */
class ToolListener extends SelectionAdapter {
    final ToolKind tool;
    final AppFeature feature;

    /**
     * A null feature means no licence check. A subclass that passes a null tool must override
     * open.
     */
    ToolListener(ToolKind tool, AppFeature feature) {
        this.tool = tool;
        this.feature = feature;
    }

    static Shell shell() {
        return GlobalToolBar.appWindow.getShell();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Without the feature, the unlock dialog replaces the action, and open is not called.
        if (feature != null && !AppContext.hasFeature(feature))
            new UnlockFeaturesDialog(shell()).open();
        else
            open(e);
    }

    void open(SelectionEvent e) {
        GlobalToolBar.appWindow.openTool(tool);
    }

    /** Drop-down menu under the item: label to action; an empty map shows one disabled entry. */
    static Menu showMenu(ToolItem item, ToolBar toolBar, Map<String, Runnable> entries, String emptyText) {
        // Pop-up menus need a shell parent, so the toolbar's shell is used.
        Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        entries.forEach((text, action) -> {
            MenuItem mi = new MenuItem(menu, SWT.PUSH);
            mi.setText(text);
            // Each action runs only when its own entry is chosen.
            mi.addListener(SWT.Selection, ev -> action.run());
        });
        if (entries.isEmpty()) {
            MenuItem mi = new MenuItem(menu, SWT.PUSH);
            // This is the only place emptyText is used. SWT rejects null text, so callers whose
            // map can be empty must pass a string.
            mi.setText(emptyText);
            mi.setEnabled(false);
        }
        Rectangle r = item.getBounds();
        // The menu opens at the item's bottom-left corner in display coordinates. For example, an
        // item at x 40, y 0 with height 30 gives toolbar point (40, 30).
        menu.setLocation(toolBar.toDisplay(r.x, r.y + r.height));
        menu.setVisible(true);
        return menu;
    }
}
