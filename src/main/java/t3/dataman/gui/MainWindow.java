/*
 * Builds and runs the application window: a shell with the global toolbar, and below it a
 * horizontal sash with the navigator beside the tab folder, plus a welcome tab and a View menu. A
 * static field points at the last constructed window until that window's shell is disposed. The
 * selected tab control is tracked so that only a real change calls onHide on the old AbstractTab
 * and onShow on the new one. Connecting runs from promptConnect, which finds or saves a connection
 * by its URI, to connect, which authenticates behind a busy cursor and adds the result to the
 * navigator.
 */
package t3.dataman.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.ConnectionString;

import analysis.ui.AnalysisView;
import t3.dataman.gui.functions.FunctionsEditor;
import t3.dataman.gui.welcome.BasicWelcomeTabType;
import t3.dataman.gui.welcome.WebWelcomeTabType;
import t3.dataman.gui.welcome.WelcomeTabFactory;
import t3.utils.ToolKind;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnection2;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.importexport.ImportExportService;
import t3.utils.shortcuts.MenuShortcut;
import t3.utils.state.ComponentTypeRegistry;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.tasks.TaskRunner;
import t3.utils.ui.tabs.AbstractTab;

/**
 * The application window: global toolbar, then the navigator beside the tab folder (welcome tab
 * first, then the tools opened from the toolbar and the navigator).
 */
public class MainWindow {
    /**
     * Set by each constructor. It is cleared on dispose only if it still points at that window,
     * and both getInstance and getCurrent return it, so it is null before any window exists.
     */
    private static MainWindow instance;

    private final Shell shell;
    private final TaskRunner taskRunner = new TaskRunner();
    private final ImportExportService importExportService;
    private SashForm mainArea;
    private Navigator navigator;
    private CTabFolder tabFolder;
    private Control shownTab;
    /**
     * Set on the first Close or Dispose event and never cleared afterwards.
     */
    private boolean closing;

    public MainWindow(Display display) {
        instance = this;
        shell = new Shell(display);
        shell.setText("Acme DataDesk");
        shell.setSize(1200, 800);
        shell.setLayout(LayoutFactory.fillDefaults().spacing(0, 0).create());
        shell.addListener(SWT.Close, e -> closing = true);
        shell.addListener(SWT.Dispose, e -> {
            closing = true;
            // Disposing the shell closes every connection the navigator holds.
            navigator.getConnections().forEach(MongoConnection2::close);
            // The check keeps a newer window's registration from being cleared by an older
            // window's disposal.
            if (instance == this)
                instance = null;
        });
        GlobalToolBar.install(this);

        mainArea = new SashForm(shell, SWT.HORIZONTAL);
        mainArea.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
        navigator = new Navigator(mainArea, this);
        tabFolder = new CTabFolder(mainArea, SWT.BORDER);
        tabFolder.addListener(SWT.Selection, e -> tabShown());
        // Weights of 1:4 split the width. For example, 1200 pixels give the navigator about 240
        // and the tabs about 960, less the sash.
        mainArea.setWeights(1, 4);

        // Both welcome tab types are registered before WelcomeTabFactory builds the first tab.
        ComponentTypeRegistry.getInstance().register(new BasicWelcomeTabType());
        ComponentTypeRegistry.getInstance().register(new WebWelcomeTabType());
        addTab("Welcome", WelcomeTabFactory.create(tabFolder));
        createMenu();
        // Created last, and it shares this window's task runner and asks for the shell through a
        // supplier.
        importExportService = new ImportExportService(taskRunner, new ConnectionRegistry(MongoConnectionManager.getInstance()), this::getShell);
    }

    private void createMenu() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        MenuItem view = new MenuItem(bar, SWT.CASCADE);
        view.setText("&View");
        Menu viewMenu = new Menu(view);
        view.setMenu(viewMenu);
        MenuItem toolbarItem = new MenuItem(viewMenu, SWT.CHECK);
        // The text after the tab character only shows the shortcut; the next line actually binds
        // it.
        toolbarItem.setText("Global Toolbar\t" + MenuShortcut.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
        toolbarItem.setAccelerator(MenuShortcut.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
        toolbarItem.addListener(SWT.Selection, e -> GlobalToolBar.toggleVisibility());
        // The check mark is read from the toolbar each time the menu opens, so it matches even
        // when visibility was changed some other way.
        viewMenu.addListener(SWT.Show, e -> toolbarItem.setSelection(GlobalToolBar.isToolBarVisible()));
    }

    public static MainWindow getInstance() {
        return instance;
    }

    public static MainWindow getCurrent() {
        return instance;
    }

    /** Shows the window and starts what runs beside it. */
    public void open() {
        shell.open();
        // This returns at once when the selected control is still the one last reported, as it is
        // for the welcome tab the constructor added.
        tabShown();
        // Start the invitation manager here (one call site).
        app.share.notify.ShareInvitationManager.INSTANCE.setupEventHandler();
        app.share.notify.ShareInvitationManager.INSTANCE.retrieveInvitationsAndNotify();
        app.share.notify.ShareInvitationManager.INSTANCE.retrieveQuickSharesAndNotify();
    }

    public Shell getShell() {
        return shell;
    }

    public boolean isClosing() {
        return closing;
    }

    /** The window's one task runner, the one its ImportExportService runs on. */
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public CTabFolder getTabFolder() {
        return tabFolder;
    }

    public void relayout() {
        shell.layout(true, true);
        // GlobalToolBar.install runs in the constructor before the sash is created. A call made
        // then finds mainArea null and lays out only the shell.
        if (mainArea != null)
            mainArea.layout(true, true);
    }

    /** Tells tabs they were shown or left (onShow/onHide). */
    private void tabShown() {
        // With no tab selected, for example after the last one is closed, the current control is
        // null.
        Control now = tabFolder.getSelection() == null ? null : tabFolder.getSelection().getControl();
        // Repeated Selection events on the same tab do not call onShow again.
        if (now == shownTab)
            return;
        // A closed tab's control has already been disposed by addTab's listener, so onHide is
        // skipped for it.
        if (shownTab instanceof AbstractTab && !shownTab.isDisposed())
            ((AbstractTab) shownTab).onHide();
        shownTab = now;
        if (now instanceof AbstractTab)
            ((AbstractTab) now).onShow();
    }

    /** A closable tab holding the control, selected. */
    public CTabItem addTab(String title, Control control) {
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText(title);
        item.setControl(control);
        // The tab owns its control: closing the tab disposes the control.
        item.addDisposeListener(e -> control.dispose());
        tabFolder.setSelection(item);
        // A programmatic setSelection sends no SWT.Selection event, so the tab change is reported
        // here.
        tabShown();
        return item;
    }

    /** A tool whose code is not part of this program: its tab shows the tool's name. */
    public CTabItem openTab(String title) {
        // A placeholder page whose only content is a label with the title.
        Composite page = new Composite(tabFolder, SWT.NONE);
        page.setLayout(LayoutFactory.swtDefaults().create());
        new Label(page, SWT.NONE).setText(title);
        return addTab(title, page);
    }

    public CTabItem openTool(ToolKind tool) {
        return openTab(tool.getName());
    }

    public void openFunctions(MongoConnection2 connection, String database) {
        addTab("Functions: " + database, new FunctionsEditor(tabFolder, connection, database));
    }

    /** The schema explorer on a collection node. */
    public void analyzeSchema(Navigator.Node node) {
        // Only a collection node qualifies. No selection, a connection node or a database node
        // gets a message instead.
        if (node == null || node.collection() == null)
            MessageBox.showMessage(shell, "Schema", "Please select a collection in the connection tree first.");
        else
            AnalysisView.open(tabFolder, node.connection(), node.database(), node.collection());
    }

    /** Asks for a connection string, saves the connection and opens it. */
    public void promptConnect(String initial) {
        // The validator returns the parser's message for a string that ConnectionString rejects,
        // and InputDialog shows that message and keeps OK disabled until the string parses. An
        // empty or null initial value becomes the local default address.
        InputDialog dialog = new InputDialog(shell, "Connect", "MongoDB connection string:",
                initial == null || initial.isEmpty() ? "mongodb://localhost:27017" : initial, text -> {
                    try {
                        new ConnectionString(text.trim());
                        return null;
                    } catch (IllegalArgumentException e) {
                        return e.getMessage();
                    }
                });
        if (dialog.open() != Window.OK)
            return;
        String uri = dialog.getValue().trim();
        MongoConnectionManager manager = MongoConnectionManager.getInstance();
        // Reuses a saved connection only when its URI string is exactly the trimmed input, so the
        // same server written differently is saved again.
        MongoConnection connection = manager.getConnections().stream().filter(c -> c.getUri().equals(uri)).findFirst().orElse(null);
        if (connection == null) {
            connection = new MongoConnection(String.join(",", new ConnectionString(uri).getHosts()), uri);
            // If the first save returns false, a second connection is built whose name adds a
            // space and the first four characters of the first attempt's id. That one is saved,
            // and its result is not checked.
            if (!manager.saveConnection(connection))
                connection = new MongoConnection(connection.getName() + " " + connection.getId().toString().substring(0, 4), uri);
            manager.saveConnection(connection);
        }
        connect(connection);
    }

    /** Opens a saved connection and shows it in the navigator. */
    public MongoConnection2 connect(MongoConnection connection) {
        // One-element arrays let the lambda hand its results back, since it cannot assign local
        // variables.
        MongoConnection2[] opened = new MongoConnection2[1];
        String[] error = new String[1];
        // showWhile runs the block on the calling UI thread and shows the busy cursor meanwhile.
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                MongoConnection ready = MongoConnectionManager.getInstance().authenticate(connection, shell, true);
                // A null result from authenticate counts as a failure and gets a fixed message.
                if (ready == null)
                    error[0] = "The server did not answer or refused the login.";
                else
                    opened[0] = new MongoConnection2(ready);
            } catch (RuntimeException e) {
                // A RuntimeException is logged and its message is shown in the error dialog below.
                Logger.warn(e, "Cannot connect to {}", connection);
                error[0] = e.getMessage();
            }
        });
        if (opened[0] == null)
            MessageBox.showError(shell, "Connect", "Cannot connect to " + connection + ".\n\n" + error[0]);
        else
            navigator.add(opened[0]);
        // Returns null on failure, after the error has been shown.
        return opened[0];
    }

    /** Opens the address in the system browser, or shows it when no browser can be started. */
    public static void openUrl(Shell shell, String url) {
        // Program.launch returns false when no program could be started for the address.
        if (!Program.launch(url))
            MessageBox.showMessage(shell, "Open in Browser", "Please open this address in your browser:\n\n" + url);
    }
}
