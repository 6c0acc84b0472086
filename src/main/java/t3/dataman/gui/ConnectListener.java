/*
 * Handles the connect toolbar item. A plain click opens MainWindow's connection-string prompt. A
 * click on the drop-down arrow builds a menu with one entry for each saved connection, and each
 * entry logs the toolbar-drop-down event and then connects. No feature is given to the base
 * listener.
 */
package t3.dataman.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.ToolKind;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.analytics.UserEvent;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;

/** Click: asks for a connection string; arrow: the saved connections. */
class ConnectListener extends ToolListener {
    final ToolItem item;
    final ToolBar toolBar;
    Menu menu;

    ConnectListener(ToolItem item, ToolBar toolBar) {
        super(ToolKind.CONNECT, null);
        this.item = item;
        this.toolBar = toolBar;
    }

    @Override
    void open(SelectionEvent e) {
        if (e.detail != SWT.ARROW) {
            // An empty initial text makes promptConnect offer its local default address.
            GlobalToolBar.appWindow.promptConnect("");
            return;
        }
        // LinkedHashMap keeps the manager's order. Connections whose toString is the same share
        // one label, and the later one replaces the earlier.
        Map<String, Runnable> entries = new LinkedHashMap<>();
        for (MongoConnection c : MongoConnectionManager.getInstance().getConnections())
            entries.put(c.toString(), () -> {
                ShareAnalytics.INSTANCE.logOpenedConnection(UserEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN);
                GlobalToolBar.appWindow.connect(c);
            });
        // The menu that was shown is kept in the field.
        menu = showMenu(item, toolBar, entries, "No saved connections");
    }
}
