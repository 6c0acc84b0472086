/*
 * Drives the real main window against a throwaway MongoDB. One window and one database serve the
 * whole class, and the licence is removed after each test. Helpers read and click toolbar items
 * through the static GlobalToolBar.toolBar. Licence changes go through license(), which also fires
 * the change event so the toolbar rebuilds. The tests cover icon and label settings, hiding the
 * toolbar, tooltips, licence-dependent items, connecting, schema analysis behind a licence, a
 * refused trial resume and the navigator's context menu.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.*;
import static t3.testsupport.Ui.find;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import analysis.ui.AnalysisView;
import t3.common.licensing.LicTest;
import t3.common.licensing.LicenseStatus;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.dataman.gui.functions.FunctionsEditor;
import t3.stubs.license.LicenseServerStandIn;
import t3.testsupport.TestMongo;
import t3.testsupport.Ui;
import t3.utils.AppContext;
import t3.utils.Edition;
import t3.utils.connman.MongoConnection2;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.prefs.Preferences;
import t3.utils.shortcuts.MenuShortcut;

class MainWindowTest {
    /**
     * These are shared by every test, so each test must leave the window usable for the next.
     */
    static TestMongo mongo;
    static MainWindow window;

    @BeforeAll
    static void open() {
        // Creates the display on this thread before the database and window need it.
        Display.getDefault();
        mongo = TestMongo.start();
        // Inserting one document creates the shop database and its orders collection, so the
        // navigator has something to list.
        mongo.client().getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 1));
        window = new MainWindow(Display.getDefault());
        window.open();
    }

    @AfterAll
    static void close() {
        // The window is closed before the database it may still be connected to.
        window.getShell().dispose();
        mongo.close();
    }

    @AfterEach
    void noLicence() {
        license(null);
    }

    static void license(Edition edition) {
        // Null clears the licence. Any other edition gets a licence that runs for one hour.
        LicenseRegistry.getInstance().setCurrentLicense(edition == null ? null : new ServerLicense(edition,
                Instant.now().plusSeconds(3600), new LicenseStatus(true, false, LicenseStatus.Reason.NONE), false));
        // Tells listeners such as the toolbar that the licence changed, so their items are rebuilt
        // before the next check.
        AppContext.eventBus().fireLicenseChanged();
    }

    static List<String> labels() {
        // The field is read on every call because a rebuild replaces the toolbar.
        return Arrays.stream(GlobalToolBar.toolBar.getItems()).map(ToolItem::getText).collect(Collectors.toList());
    }

    static ToolItem item(String label) {
        // orElseThrow fails the test when no item has exactly this label.
        return Arrays.stream(GlobalToolBar.toolBar.getItems()).filter(i -> i.getText().equals(label)).findFirst().orElseThrow();
    }

    /**
     * A detail of 0 is a plain press; SWT.ARROW is a press on the dropdown arrow. The event goes
     * straight to the item's listeners.
     */
    static ToolItem click(String label, int detail) {
        ToolItem item = item(label);
        Event e = new Event();
        e.detail = detail;
        item.notifyListeners(SWT.Selection, e);
        return item;
    }

    @Test
    void iconChoiceRebuildsToolbarAndIsReadBackAtNextInstall() {
        GlobalToolBar.setShowLabels(false);
        GlobalToolBar.setIconSize(IconSize.NO_ICONS);
        // With NO_ICONS no item has an image, and labels are shown even though they were just
        // switched off.
        assertTrue(Arrays.stream(GlobalToolBar.toolBar.getItems()).allMatch(i -> i.getImage() == null));
        assertTrue(labels().contains("Connect"), "no icons forces labels on");
        GlobalToolBar.setIconSize(IconSize.SMALL_ICONS);
        GlobalToolBar.setShowLabels(false);
        // With small icons and no labels every item's text is empty.
        assertTrue(labels().stream().allMatch(String::isEmpty));
        // These fields are overwritten, yet reloadSettings still gives back the values last set
        // through the setters.
        ToolbarPrefs.iconSize = IconSize.LARGE_ICONS;
        ToolbarPrefs.showLabels = true;
        GlobalToolBar.reloadSettings();
        assertEquals(IconSize.SMALL_ICONS, GlobalToolBar.getIconSize());
        assertFalse(GlobalToolBar.isShowLabels());
        GlobalToolBar.setShowLabels(true);
        GlobalToolBar.setIconSize(IconSize.LARGE_ICONS);
        assertNotNull(GlobalToolBar.toolBar.getItem(0).getImage());
        // Choosing large icons stores index 0 in the preferences.
        assertEquals(0, Preferences.instance().getIconSizeIndex());
    }

    @Test
    void hidingShowsNoticeWithShortcutAndViewMenuShowsItAgain() {
        GlobalToolBar.toggleVisibility();
        assertFalse(GlobalToolBar.isToolBarVisible());
        String shortcut = MenuShortcut.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination();
        // The notice is a child shell of the main window. Its label names the View menu and the
        // toggle shortcut as formatted for this platform.
        Shell notice = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getParent() == window.getShell()
                && find(s, Label.class).stream().anyMatch(l -> l.getText().contains("View menu") && l.getText().contains(shortcut)))
                .findFirst().orElseThrow();
        notice.dispose();
        // The first entry of the first menu-bar menu shows the toolbar again.
        window.getShell().getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        assertTrue(GlobalToolBar.isToolBarVisible());
    }

    @Test
    void hoverShowsTooltipAndExitHidesIt() {
        GlobalToolBar.setShowLabels(true); // a rebuild: the new toolbar has the mouse listeners too
        // The hover point lies 3 pixels inside the Feedback item, so the toolbar maps it to that
        // item.
        Rectangle r = item("Feedback").getBounds();
        Event e = new Event();
        e.x = r.x + 3;
        e.y = r.y + 3;
        GlobalToolBar.toolBar.notifyListeners(SWT.MouseHover, e);
        // The tooltip shows the item's label text.
        assertEquals("Feedback", find(GlobalToolBar.tooltipPopup.shell, Label.class).get(0).getText());
        GlobalToolBar.toolBar.notifyListeners(SWT.MouseExit, new Event());
        // Leaving the toolbar disposes the popup's shell.
        assertTrue(GlobalToolBar.tooltipPopup.shell.isDisposed());
    }

    @Test
    void licenceChangeRebuildsItemsWithWantMoreOnlyForFree() {
        // "Want more?" is shown only for the FREE edition and disappears under ENTERPRISE.
        license(Edition.FREE);
        assertTrue(labels().contains("Want more?"));
        license(Edition.ENTERPRISE);
        assertFalse(labels().contains("Want more?"));
    }

    @Test
    void connectSavesAndOpensConnectionAndArrowListsSaved() {
        // The handler is registered before the click that opens the Connect dialog. A bare host
        // and port keeps OK disabled; the test's full URI enables it.
        Ui.onShell("Connect", s -> {
            Text text = find(s, Text.class).get(0);
            text.setText("localhost:27017");
            assertFalse(Ui.button(s, "OK").isEnabled());
            text.setText(mongo.uri());
            Ui.click(Ui.button(s, "OK"));
        });
        ToolItem connect = click("Connect", 0);
        List<MongoConnection2> open = window.getNavigator().getConnections();
        // The new connection is the last one in the navigator's list.
        MongoConnection2 opened = open.get(open.size() - 1);
        assertEquals(mongo.uri(), opened.getConnection().getUri());
        // A node with a null database and collection is the connection's root row, and the shop
        // database appears among its children.
        TreeItem node = Arrays.stream(window.getNavigator().viewer.getTree().getItems()).filter(i -> i.getData().equals(
                new Navigator.Node(opened, null, null))).findFirst().orElseThrow();
        assertTrue(Arrays.stream(node.getItems()).anyMatch(i -> i.getText().equals("shop")));
        assertTrue(MongoConnectionManager.getInstance().getConnections().stream().anyMatch(c -> c.getUri().equals(mongo.uri())));
        click("Connect", SWT.ARROW);
        // The listener is taken out of its TypedListener wrapper to reach the menu that the arrow
        // press opened.
        ConnectListener listener = (ConnectListener) ((TypedListener) connect.getListeners(SWT.Selection)[0]).getEventListener();
        // The dropdown lists the saved connection by its server description.
        assertTrue(Arrays.stream(listener.menu.getItems()).anyMatch(i -> i.getText().contains(opened.getConnection().getServerDescription())));
        listener.menu.dispose();
    }

    @Test
    void schemaNeedsLicenceOnToolbarAndNavigatorThenOpensAnalysisViewOnSelectedCollectionAndOtherToolsTheirTab() {
        MongoConnection2 conn = window.connect(mongo.connection());
        Navigator nav = window.getNavigator();
        nav.viewer.setSelection(new StructuredSelection(new Navigator.Node(conn, "shop", "orders")), true);
        Menu menu = nav.viewer.getTree().getMenu();
        // The Show event fills the menu for the current selection; item 0 is the schema entry.
        menu.notifyListeners(SWT.Show, new Event());
        int tabs = window.getTabFolder().getItemCount();
        int[] unlock = new int[1];
        // The handler is armed again before each action; each run counts one Unlock More Features
        // dialog and closes it.
        Runnable closeUnlock = () -> Ui.onShell("Unlock More Features", s -> {
            unlock[0]++;
            s.close();
        });
        closeUnlock.run();
        click("Schema", 0);
        closeUnlock.run();
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        // Both the toolbar button and the menu entry asked for a licence, and neither opened a
        // tab.
        assertEquals(2, unlock[0]);
        assertEquals(tabs, window.getTabFolder().getItemCount(), "no schema tab without a licence");
        license(Edition.ENTERPRISE);
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        // With a licence the menu entry opens a tab titled after the database and collection,
        // holding an AnalysisView.
        assertEquals("Schema: shop.orders", window.getTabFolder().getSelection().getText());
        assertInstanceOf(AnalysisView.class, window.getTabFolder().getSelection().getControl());
        nav.viewer.setSelection(new StructuredSelection(new Navigator.Node(conn, "shop", null)), true);
        // With only a database selected, Schema shows a message asking for a collection instead of
        // opening a tab.
        assertTrue(Ui.message("Schema", () -> click("Schema", 0)).contains("select a collection"));
        click("Compare", 0);
        assertEquals("Compare", window.getTabFolder().getSelection().getText());
    }

    @Test
    void resumeTrialIsRefusedByLicenceServer() throws Exception {
        try (LicenseServerStandIn server = LicTest.server("USAGE_DENIED_UNKNOWN_REASON")) {
            Preferences.instance().store().putBoolean("trial.paused", true);
            Preferences.instance().store().put("trial.expiry", String.valueOf(System.currentTimeMillis() + 86_400_000L));
            license(Edition.FREE);
            // Resume Trial reports that the trial could not be resumed, and the edition stays
            // FREE.
            assertTrue(Ui.message("Resume Trial", () -> click("Resume Trial", 0)).contains("could not be resumed"));
            assertEquals(Edition.FREE, AppContext.license().getEdition());
        } finally {
            Preferences.instance().store().put("trial.paused", null);
        }
    }

    @Test
    void navigatorAddsCollectionAndOpensStoredFunctions() {
        // Connects again because the licence and navigator state of earlier tests cannot be relied
        // on.
        MongoConnection2 conn = window.connect(mongo.connection());
        Navigator nav = window.getNavigator();
        Navigator.Node db = new Navigator.Node(conn, "shop", null);
        nav.viewer.setSelection(new StructuredSelection(db), true);
        Menu menu = nav.viewer.getTree().getMenu();
        // The Show event rebuilds the menu for the database node, where item 0 adds a collection.
        menu.notifyListeners(SWT.Show, new Event());
        Ui.onShell("Add New Collection", s -> {
            find(s, Text.class).get(0).setText("invoices");
            Ui.click(Ui.button(s, "Create"));
        });
        // After creation the navigator selects the new collection node, and the collection exists
        // in MongoDB.
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(new Navigator.Node(conn, "shop", "invoices"), nav.getSelectedNode());
        assertTrue(mongo.client().getDatabase("shop").listCollectionNames().into(new java.util.ArrayList<>()).contains("invoices"));
        menu.notifyListeners(SWT.Show, new Event());
        // With the collection selected, item 0 becomes Analyze Schema.
        assertEquals("Analyze Schema", menu.getItem(0).getText());
        nav.viewer.setSelection(new StructuredSelection(db), true);
        menu.notifyListeners(SWT.Show, new Event());
        // Back on the database node, item 1 opens the database's stored functions in a
        // FunctionsEditor tab.
        menu.getItem(1).notifyListeners(SWT.Selection, new Event());
        CTabItem tab = window.getTabFolder().getSelection();
        assertEquals("Functions: shop", tab.getText());
        assertInstanceOf(FunctionsEditor.class, tab.getControl());
    }
}
