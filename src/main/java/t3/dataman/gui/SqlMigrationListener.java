/*
 * Toolbar action for SQL migration. A plain click opens the migration tool, and the drop-down
 * arrow shows a menu with one entry per migration direction. Each menu entry opens a tab named
 * after the tool and the chosen direction.
 */
package t3.dataman.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

/** Click: the migration tab; arrow: the two directions. */
class SqlMigrationListener extends ToolListener {
    final ToolItem item;
    final ToolBar toolBar;

    SqlMigrationListener(ToolItem item, ToolBar toolBar) {
        super(ToolKind.SQLMIGRATION, AppFeature.SQL_MIGRATION);
        this.item = item;
        this.toolBar = toolBar;
    }

    @Override
    void open(SelectionEvent e) {
        // A click on the button part takes the default path, which is openTool; the licence check
        // has already passed in widgetSelected.
        if (e.detail != SWT.ARROW) {
            super.open(e);
            return;
        }
        // LinkedHashMap keeps insertion order, so the menu lists SQL to MongoDB first and then
        // MongoDB to SQL.
        Map<String, Runnable> entries = new LinkedHashMap<>();
        for (String direction : new String[] {"SQL \u2192 MongoDB", "MongoDB \u2192 SQL"})
            entries.put(direction, () -> GlobalToolBar.appWindow.openTab(tool.getName() + ": " + direction));
        showMenu(item, toolBar, entries, null);
    }
}
