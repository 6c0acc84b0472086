/*
 * Builds and maintains the main window's global toolbar: either the shell's native toolbar or one
 * found inside a custom container. It fills the toolbar with tool buttons gated by feature flags
 * and the license edition, and inserts platform-specific separators between groups. Every item and
 * separator gets a right-click menu for icon size, labels and hiding. Visibility is persisted in
 * preferences. License changes and setting changes rebuild the items. All state is static and
 * depends on install having set appWindow first, and itemActions maps each current item to the
 * ToolEntry that tooltips read.
 */
package t3.dataman.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.licensing.License;
import t3.common.licensing.TrialState;
import t3.utils.AppContext;
import t3.utils.AppFeature;
import t3.utils.Edition;
import t3.utils.FeatureFlags;
import t3.utils.PlatformUtils;
import t3.utils.ToolKind;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.ImageCache;
import t3.utils.gui.images.IconResources;
import t3.utils.gui.icons.ToolbarIcon;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.prefs.Preferences;
import t3.utils.shortcuts.MenuShortcut;
import t3.utils.swt.ControlLookup;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class GlobalToolBar {
    /**
     * Platform checks are evaluated once at class load and reused by every layout and separator
     * decision below.
     */
    private static final boolean isWindows = PlatformUtils.isWindows();
    private static final boolean isLinux = PlatformUtils.isLinux();
    private static final boolean isMac = PlatformUtils.isMac();
    //Mac OS 12 (Monterey) to 14 (Sonoma)
    private static final boolean isModernMacOs = PlatformUtils.isMacOsMonterey() || PlatformUtils.isMacOsVentura() || PlatformUtils.isMacOsSonoma();
    static final int platformInset = isWindows ? 0 : 4;
    /**
     * Width of the small separator that ensureTrailingSeparator puts between neighbouring items on
     * Windows and on Linux in icon-only mode.
     */
    private static final int itemSpacing = 8;
    /**
     * Group separator width used by ensureSeparator on all platforms except modern macOS, which
     * uses 25 regardless.
     */
    private static final int separatorWidth = isWindows ? 25 : 10;

    static MainWindow appWindow;
    /**
     * Current toolbar widget. On Linux, rebuildItems disposes it and reassigns it, so holders of
     * an old reference may see a disposed widget.
     */
    static ToolBar toolBar;
    private static Composite toolBarContainer;
    /**
     * Snapshot of the license taken by populateItems; onLicenseChanged compares it with the live
     * license to decide whether to rebuild.
     */
    private static License licenseState;
    /**
     * True while the toolbar is hidden on pre-Monterey macOS, where hiding also swaps the native
     * view; showing again must repopulate.
     */
    private static boolean toolBarDetached;
    /**
     * The toolbar's own native view while it is swapped out; null when no swap is in effect.
     */
    private static Object savedNativeView;
    static TooltipPopup tooltipPopup;
    /**
     * Recreated on every populate, so entries for disposed items never linger; tooltipText looks
     * items up here.
     */
    private static Map<ToolItem, ToolEntry> itemActions;
    private static final String globalToolbarKey = "globalToolbar";

    /**
     * Order matters: settings load before items are built so loadIcon and addItem see the stored
     * icon size and label choice. The container exists before setupToolBar uses it.
     * applyVisibility needs toolBar assigned. The listener is registered after populateItems has
     * set licenseState, which onLicenseChanged dereferences.
     */
    public static void install(MainWindow appWindow) {
        GlobalToolBar.appWindow = appWindow;
        boolean visible = loadSettings();

        createContainer();
        setupToolBar();
        applyVisibility(visible);
        AppContext.eventBus().addListener(GlobalToolBar::onLicenseChanged);

    }

    private static void createContainer() {
        // The container is a shell child that grabs horizontal space and starts with zero margins;
        // setupToolBar replaces the layout when it uses the container path.
        toolBarContainer = new ToolBarContainer(appWindow.getShell(), SWT.NONE);
        toolBarContainer.setLayoutData(LayoutDataFactory.builder().indent(SWT.FILL, SWT.FILL).span(1, 1).grab(true,false).build());
        toolBarContainer.setLayout(LayoutFactory.builder().margins(0,0,0,0).build());

    }

    private static void setupToolBar() {
        // On modern macOS the native shell toolbar is skipped, so toolBar stays null and the
        // container path below is always taken there.
        if (!isModernMacOs)
            toolBar = appWindow.getShell().getToolBar();

        if (null == toolBar) {
            if (isModernMacOs)
                toolBarContainer.setLayout(LayoutFactory.builder().margins(10,1,8,8).build());
            else
                toolBarContainer.setLayout(LayoutFactory.builder().margins(0,0,4,4).build());

            // The listener reads toolBar, which createToolBar assigns a few lines later. Painting
            // only happens afterwards, so the field is set by then. When the toolbar is hidden the
            // border is drawn in the background colour so it disappears with it.
            toolBarContainer.addPaintListener(event -> {
                if (isWindows || isModernMacOs) {
                    // Theme colour with an RGB 203,202,203 fallback when the theme has no
                    // smooth-border entry.
                    Color color = Theme.getColor("smooth-border", ColorUtils.rgb(203, 202, 203));
                    UiThread.drawBorder(event.gc, toolBarContainer, toolBar.isVisible() ? color : (toolBarContainer.getBackground()), false, true, false, false);
                }
            });
            createToolBar();
        }
        else {
            toolBar.setForeground(ColorUtils.toolbarForeground());
            // In dark mode this paints a dark dropdown-arrow image over each DROP_DOWN item. The
            // image is placed 5 scaled pixels in from the item's right edge, roughly at the
            // toolbar's vertical middle, and drawn into a fixed 9×6 target.
            toolBar.addPaintListener(event -> {
                if (ThemeState.INSTANCE.isDarkMode()) {
                    for (ToolItem item : toolBar.getItems()) {
                        Rectangle bounds = item.getBounds();
                        if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                            Image image = ImageCache.load("t3/utils/Icons8/dark/Dropdown-arrow.png");
                            Rectangle rect = image.getBounds();
                            event.gc.drawImage(image, rect.x, rect.y, rect.width, rect.height,
                                    bounds.x + bounds.width - rect.width - UiThread.scale(5),
                                    toolBar.getBounds().height / 2 - rect.height + UiThread.scaleY(PlatformUtils.isMacCatalinaOrEarlier() ? 2 : 1), 9, 6);
                        }
                    }
                }
            });
            toolBar.setLayoutData(LayoutDataFactory.builder().indent(SWT.FILL, SWT.FILL).span(1, 1).grab(true,false).build());
            // The native toolbar is redrawn on every shell resize so the custom arrows painted
            // above are not left stale.
            appWindow.getShell().addListener(SWT.Resize, event -> toolBar.redraw());
            // If the window closes while the native view is still swapped out by swapNativeView,
            // the toolbar's own view is written back first. Failures are ignored.
            appWindow.getShell().addListener(SWT.Close, event -> {
                if (savedNativeView != null) {
                    try {
                        FieldUtils.writeField(toolBar, "view", savedNativeView);
                    } catch (Exception ignored) {}
                }
            });
            addIconSizeMenu(toolBar);
        }

        // Both toolbar paths share the hover tracking and mouse handling that drive showTooltip
        // and hideTooltip.
        toolBar.addMouseTrackListener(new HoverTracker());
        toolBar.addMouseListener(new ToolTipMouseListener());

        populateItems(toolBar);

    }

    /**
     * Laying out the container first lets ControlLookup find the toolbar inside it. The cast
     * assumes findToolBar returns a ToolBar. When no container exists the method returns and
     * toolBar keeps its previous value.
     */
    private static void createToolBar() {
        if(toolBarContainer == null)
            return;
        toolBarContainer.layout(true, true);
        toolBar = (ToolBar) ControlLookup.INSTANCE.findToolBar(toolBarContainer);
        toolBar.setLayoutData(LayoutDataFactory.builder().indent(SWT.FILL, SWT.FILL).grab(true,true).build());

        toolBar.setBackground(toolBarContainer.getBackground());
        addIconSizeMenu(toolBar);
    }

    /**
     * Used only through addTextItem. The Linux icon-only branch builds the label by concatenation,
     * while every other case sets the text directly.
     */
    private static void setItemText(ToolItem item, String text) {
        if (isLinux && ToolbarPrefs.isIconOnlyMode()) {
            item.setText(new String(new char[]{}) + text + new String(new char[]{}));
        }
        else {
            item.setText(text);
        }
    }

    /**
     * Returns when there is no live toolbar or the window is closing. Otherwise it rebuilds when
     * the old or new edition is FREE, the editions differ, or either license is expired. Two
     * identical non-FREE, unexpired editions skip the rebuild.
     */
    public static void onLicenseChanged() {
        if (toolBar == null || toolBar.isDisposed() || appWindow.isClosing())
            return;

        if(licenseState.getEdition() == Edition.FREE ||
                AppContext.license().getEdition() == Edition.FREE ||
                licenseState.getEdition() != AppContext.license().getEdition() ||
                licenseState.isExpired() || AppContext.license().isExpired())
            rebuildItems();
    }

    /**
     * Items are disposed before the remaining child controls, such as separator controls, so an
     * emptied toolbar has neither items nor leftover widgets.
     */
    public static void clearItems(ToolBar toolBar) {
        for (ToolItem item : toolBar.getItems()) {
            item.dispose();
        }
        for (Control child : toolBar.getChildren()) {
            child.dispose();
        }
    }

    private static void rebuildItems() {
        // Redraw is suspended on the parent so the dispose and recreate cycle below does not
        // flicker; it is re-enabled before the layout passes.
        toolBar.getParent().setRedraw(false);

        clearItems(toolBar);

        // On Linux the toolbar widget itself is replaced: dispose, then createToolBar re-finds a
        // toolbar in the container and reassigns the field. The height hint is then reapplied to
        // the new widget's parent.
        if (isLinux) {
            toolBar.dispose();
            createToolBar();
            ensureHeightHint(toolBar);
        }

        populateItems(toolBar);

        // From here toolBar may be the newly found widget, so getParent refers to the current
        // toolbar's parent.
        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();

       Shell shell = appWindow.getShell();

        shell.layout(true, true);

       if (appWindow.getNavigator() != null) {
            appWindow.getNavigator().refresh();
        }

        // A full shell layout, a navigator refresh and a window relayout follow every rebuild,
        // because item count and label state change the toolbar's height.
        appWindow.relayout();
    }

    /**
     * Each add method returns early when its feature is off, which is why separators are added
     * with ensure calls. These check the last item and never stack two separators. Example: with
     * INTELLISHELL off, the separator after Collection is added once. addIntelliShellItem then
     * adds nothing, and the next ensureTrailingSeparator sees a separator last and also adds
     * nothing.
     */
    private static void populateItems(ToolBar toolBar) {
        licenseState = AppContext.license();
        itemActions = new HashMap<>();

        addConnectItem(toolBar);

        // On pre-Monterey macOS a plain SWT separator follows Connect, in addition to whatever
        // ensureSeparator then adds.
        if (isMac && !isModernMacOs) {
            new ToolItem(toolBar, SWT.SEPARATOR);
        }

        ensureSeparator(toolBar);
        addCollectionItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addIntelliShellItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addSqlItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addAggregateItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addQueryProfilerItem(toolBar);
        ensureTrailingSeparator(toolBar);

        ensureSeparator(toolBar);
        addCompareItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addSchemaItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addReschemaItem(toolBar);

        ensureSeparator(toolBar);
        addTasksItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addExportItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addImportItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addDataMaskingItem(toolBar);
        ensureTrailingSeparator(toolBar);
        addSqlMigrationItem(toolBar);

        addUsersItem(toolBar);
        addRolesItem(toolBar);

        if (!FeatureFlags.ROBO.isEnabled()) {
            addFeedbackItem(toolBar);
        }

        // The trial item is only offered to the FREE edition.
        if(licenseState.getEdition() == Edition.FREE)
            addResumeTrialItem(toolBar);
    }

    /**
     * Sets the label directly; addTextItem differs only in routing the label through setItemText.
     * Both leave items unlabelled when labels are off.
     */
    private static ToolItem addItem(ToolBar toolBar, int style, String text) {
        ToolItem item = new ToolItem(toolBar, style);
        if (ToolbarPrefs.showLabels) {
            item.setText(text);
        }
        return item;
    }

    private static ToolItem addTextItem(ToolBar toolBar, int style, String text) {
        ToolItem item = new ToolItem(toolBar, style);
        if (ToolbarPrefs.showLabels) {
            setItemText(item, text);
        }
        return item;
    }

    private static void addConnectItem(ToolBar toolBar) {
        ToolItem item = addItem(toolBar, SWT.DROP_DOWN, ToolKind.CONNECT.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarConnect));
        // A null feature marks tools that are not gated by any feature; the tooltip then only
        // shows the tool's own text.
        itemActions.put(item, new ToolEntry(ToolKind.CONNECT, null));
        item.addSelectionListener(new ConnectListener(item, toolBar));
    }

    private static void addCollectionItem(ToolBar toolBar) {
        // Feature-gated items are skipped entirely when the feature is off. Their ToolEntry
        // records the feature so tooltipText can name the minimum enabling edition for disabled
        // items.
        if(!AppContext.isFeatureOn(AppFeature.COLLECTION_TAB))
            return;

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.COLLECTION.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarCollection));
        itemActions.put(item, new ToolEntry(ToolKind.COLLECTION, AppFeature.COLLECTION_TAB));
        item.addSelectionListener(new CollectionListener());
    }

    private static void addIntelliShellItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.INTELLISHELL))
            return;

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.INTELLISHELL.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarIntelliShell));
        itemActions.put(item, new ToolEntry(ToolKind.INTELLISHELL, AppFeature.INTELLISHELL));
        item.addSelectionListener(new IntelliShellListener());
    }

    private static void addSqlItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.SQL_QUERY))
            return;

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.SQL.getName());

        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarSQL));
        itemActions.put(item, new ToolEntry(ToolKind.SQL, AppFeature.SQL_QUERY));
        item.addSelectionListener(new SqlListener());
    }

    private static void addAggregateItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.AGGREGATION_EDITOR))
            return;

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.AGGREGATE.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarAggregation));
        itemActions.put(item, new ToolEntry(ToolKind.AGGREGATE, AppFeature.AGGREGATION_EDITOR));
        item.addSelectionListener(new AggregateListener());
    }

    private static void addQueryProfilerItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.QUERY_PROFILER))
            return;

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.QUERY_PROFILER.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarQueryProfiler));
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarQueryProfiler));
        itemActions.put(item, new ToolEntry(ToolKind.QUERY_PROFILER, AppFeature.QUERY_PROFILER));
        item.addSelectionListener(new QueryProfilerListener());
    }

    private static void addValueSearchItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.VALUE_SEARCH))
            return;

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.VALUE_SEARCH.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarSearch));
        itemActions.put(item, new ToolEntry(ToolKind.VALUE_SEARCH, AppFeature.VALUE_SEARCH));
        item.addSelectionListener(new ValueSearchListener());
        item.setEnabled(AppContext.hasFeature(AppFeature.VALUE_SEARCH));
    }

    private static void addCompareItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.COMPARE_AND_SYNC))
            return;

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.COMPARE.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarDCS));
        itemActions.put(item, new ToolEntry(ToolKind.COMPARE, AppFeature.COMPARE_AND_SYNC));
        item.addSelectionListener(new CompareListener());
    }

    private static void addSchemaItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.SCHEMA_EXPLORER))
            return;

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.SCHEMA.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarSchema));
        itemActions.put(item, new ToolEntry(ToolKind.SCHEMA, AppFeature.SCHEMA_EXPLORER));
        item.addSelectionListener(new SchemaListener());
    }

    private static void addReschemaItem(ToolBar toolBar) {
        if (!AppContext.isFeatureOn(AppFeature.RESCHEMA))
            return;

        ToolItem item = addTextItem(toolBar, SWT.NONE, ToolKind.RESCHEMA.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarReschema));
        itemActions.put(item, new ToolEntry(ToolKind.RESCHEMA, AppFeature.RESCHEMA));
        item.addSelectionListener(new ReschemaListener());
    }

    private static void addTasksItem(ToolBar toolBar) {
        if (!AppContext.isFeatureOn(AppFeature.TASKS)) {
            return;
        }
        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.TASKS.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarTasks));
        itemActions.put(item, new ToolEntry(ToolKind.TASKS, AppFeature.TASKS));
        item.addSelectionListener(new TasksListener());
    }

    private static void addExportItem(ToolBar toolBar) {
        ToolItem item = addTextItem(toolBar, SWT.NONE, ToolKind.EXPORT.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarExport));
        itemActions.put(item, new ToolEntry(ToolKind.EXPORT, null));
        item.addSelectionListener(new ExportListener());
    }

    private static void addImportItem(ToolBar toolBar) {
        ToolItem item = addTextItem(toolBar, SWT.NONE, ToolKind.IMPORT.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarImport));
        itemActions.put(item, new ToolEntry(ToolKind.IMPORT, null));
        item.addSelectionListener(new ImportListener());
    }

    private static void addDataMaskingItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.DATA_MASKING))
            return;

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.DATAMASKING.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarDataMasking));
        itemActions.put(item, new ToolEntry(ToolKind.DATAMASKING, AppFeature.DATA_MASKING));
        item.addSelectionListener(new DataMaskingListener());
    }

    private static void addSqlMigrationItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.SQL_MIGRATION))
            return;

        // Like Connect, this is a DROP_DOWN item whose listener receives the item and toolbar.
        ToolItem item = addItem(toolBar, SWT.DROP_DOWN, ToolKind.SQLMIGRATION.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarSQLMigration));
        itemActions.put(item, new ToolEntry(ToolKind.SQLMIGRATION, AppFeature.SQL_MIGRATION));
        item.addSelectionListener(new SqlMigrationListener(item, toolBar));
    }

    private static void addUsersItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.USERS_TAB))
            return;

        // Users opens a new group, so it uses the full group separator rather than the small
        // trailing one.
        ensureSeparator(toolBar);

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.USERS.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarUsers));
        itemActions.put(item, new ToolEntry(ToolKind.USERS, AppFeature.USERS_TAB));
        item.addSelectionListener(new UsersListener());
    }

    private static void addRolesItem(ToolBar toolBar) {
        if(!AppContext.isFeatureOn(AppFeature.ROLES_TAB))
            return;

        // Roles gets a small separator on each side, so the group separator added before Feedback
        // widens the one after it.
        ensureTrailingSeparator(toolBar);

        ToolItem item = addTextItem(toolBar, SWT.PUSH, ToolKind.ROLES.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarRoles));
        itemActions.put(item, new ToolEntry(ToolKind.ROLES, AppFeature.ROLES_TAB));
        item.addSelectionListener(new RolesListener());

        ensureTrailingSeparator(toolBar);
    }

    private static void addFeedbackItem(final ToolBar toolBar) {
        ensureSeparator(toolBar);

        ToolItem item = addItem(toolBar, SWT.PUSH, ToolKind.FEEDBACK.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarFeedback));
        itemActions.put(item, new ToolEntry(ToolKind.FEEDBACK, null));
        item.addSelectionListener(new FeedbackListener());
    }

    private static void addResumeTrialItem(ToolBar toolBar) {
        ensureTrailingSeparator(toolBar);

        // Resume Trial is shown when the trial can still be resumed, and Want More otherwise. The
        // same TrialState instance is handed to the listener.
        TrialState trialState = new TrialState();
        ToolKind kind = trialState.canResume() ? ToolKind.RESUME_TRIAL : ToolKind.WANT_MORE;
        ToolItem item = addItem(toolBar, SWT.PUSH, kind.getName());
        item.setImage(loadIcon(ToolbarIcon.GlobalToolBarResumeTrial));
        itemActions.put(item, new ToolEntry(kind, null));
        item.addSelectionListener(new ResumeTrialListener(trialState, toolBar));
    }

    /**
     * Does nothing on an empty toolbar or when the last item is already a separator. It adds an
     * 8-pixel separator on Windows and Linux icon-only mode, a 6-pixel one on modern macOS, and
     * nothing in other cases.
     */
    private static void ensureTrailingSeparator(ToolBar toolBar) {
        int count = toolBar.getItemCount();
        if (count == 0) return;
        ToolItem last = toolBar.getItem(count - 1);
        if ((last.getStyle() & SWT.SEPARATOR) == 0) {
            if (isWindows || (isLinux && ToolbarPrefs.isIconOnlyMode())) {
                // Each separator's control gets the context menu, so right-clicking a gap opens
                // the same menu as an item.
                addIconSizeMenu(UiThread.addSeparator(toolBar, itemSpacing,true).getControl());
            }
            else if (isModernMacOs) {
                addIconSizeMenu(UiThread.addSeparator(toolBar, 6, false).getControl());
            }
        }
    }

    /**
     * Rather than stacking separators, an existing trailing separator is widened to the group
     * width. Example on Windows: the 8-pixel separator after Query Profiler becomes 25 pixels wide
     * when the Compare group starts.
     */
    private static void ensureSeparator(ToolBar toolBar) {
        int count = toolBar.getItemCount();
        if (count == 0) return;
        ToolItem last = toolBar.getItem(count - 1);
        int width = isModernMacOs ? 25 : separatorWidth;
        if ((last.getStyle() & SWT.SEPARATOR) == 0) {
            addIconSizeMenu(UiThread.addSeparator(toolBar, width, !isModernMacOs).getControl());
        } else if (last.getWidth() != width) {
            last.setWidth(width);
        }
    }

    /**
     * Returns null in icon-only mode, so items get no image. Otherwise it loads the image from a
     * path built from the icon's resource path and the current icon size.
     */
    public static Image loadIcon(ToolbarIcon icon) {
        if (ToolbarPrefs.isIconOnlyMode())
            return null;
        return IconResources.loadImage(
                IconResources.resourcePath(icon).replaceAll("", "".formatted(ToolbarPrefs.iconSize.getSize(), ToolbarPrefs.iconSize.getSize())));
    }

    /**
     * The change callback is empty because setIconSize and setShowLabels already rebuild the
     * toolbar.
     */
    private static void addIconSizeMenu(Control anchor) {
        attachContextMenu(anchor, true, () -> {
        });
    }

    /**
     * Builds one menu per anchor control. Check marks are not kept in sync when a setting changes
     * elsewhere. Instead they are refreshed from ToolbarPrefs on every right-click, so each menu
     * reflects settings changed through any other anchor's menu.
     */
    public static void attachContextMenu(Control anchor, boolean addHideOption, Runnable onChange) {
        if (anchor == null)
            return;

        Menu menu = new Menu(anchor.getShell());
        anchor.addDisposeListener(e -> menu.dispose()); // the shell owns the menu: a rebuild drops it

        MenuItem largeItem = new MenuItem(menu, SWT.CHECK);
        largeItem.setText("Show large icons");
        // The icon-size choices work as a group by hand: each sets its size, and the check states
        // are recomputed on the next opening.
        largeItem.addListener(SWT.Selection, e -> {
            GlobalToolBar.setIconSize(IconSize.LARGE_ICONS);
            onChange.run();
        });

        MenuItem smallItem = new MenuItem(menu, SWT.CHECK);
        smallItem.setText("Show small icons");
        smallItem.addListener(SWT.Selection, e -> {
            GlobalToolBar.setIconSize(IconSize.SMALL_ICONS);
            onChange.run();
        });

        MenuItem iconsOffItem = new MenuItem(menu, SWT.CHECK);
        iconsOffItem.setText("Don't show icons");
        iconsOffItem.addListener(SWT.Selection, e -> {
            GlobalToolBar.setIconSize(IconSize.NO_ICONS);
            onChange.run();
        });

        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem showTextItem = new MenuItem(menu, SWT.CHECK);
        showTextItem.setText("Show labels");
        showTextItem.addListener(SWT.Selection, e -> {
            // SWT toggles a CHECK item before firing Selection, so getSelection already holds the
            // new label choice.
            GlobalToolBar.setShowLabels(showTextItem.getSelection());
            onChange.run();
        });

        // The hide entry shows the same accelerator as the View menu shortcut and toggles
        // visibility directly.
        if (addHideOption) {
            new MenuItem(menu, SWT.SEPARATOR);
            ExtendedMenuItem hideItem = new ExtendedMenuItem(menu, SWT.NONE);
            hideItem.setText("Hide global toolbar");

            hideItem.setAccelerator(MenuShortcut.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
            hideItem.addListener(SWT.Selection, e -> toggleVisibility());
        }

        anchor.addListener(SWT.MouseUp, e -> {
            // Only the third mouse button, normally the right button, opens the menu.
            if (e.button != 3)
                return;

            largeItem.setSelection(ToolbarPrefs.iconSize == IconSize.LARGE_ICONS);
            smallItem.setSelection(ToolbarPrefs.iconSize == IconSize.SMALL_ICONS);
            iconsOffItem.setSelection(ToolbarPrefs.iconSize == IconSize.NO_ICONS);
            showTextItem.setSelection(ToolbarPrefs.showLabels);
            // Labels cannot be toggled in icon-only mode. "Don't show icons" is disabled while
            // ToolbarPrefs reports it as locked.
            showTextItem.setEnabled(!ToolbarPrefs.isIconOnlyMode());
            iconsOffItem.setEnabled(!ToolbarPrefs.isNoIconsLocked());
            menu.setVisible(true);

        });

    }

    public static void ensureHeightHint(ToolBar toolBar) {
        setHeightHint(toolBar, ToolbarPrefs.getHeightHint());
    }

    /**
     * The hint is applied only when the toolbar's parent uses GridData; any other layout data is
     * left alone. The shell and window relayout still happen either way.
     */
    private static void setHeightHint(ToolBar toolBar, int hint) {
        Object layoutData = toolBar.getParent().getLayoutData();
        if(layoutData instanceof GridData)
            ((GridData)layoutData).heightHint = hint;
        toolBar.getParent().redraw();
        Shell shell = appWindow.getShell();
        shell.layout(true, true);
        appWindow.relayout();
    }

    /**
     * The setting is saved first. Window bounds are captured unless the shell is full screen and
     * restored after the toggle, so hiding or showing does not resize the window.
     */
    private static void applyVisibility(boolean visible) {
        saveShellSetting(visible);
        Rectangle savedBounds = appWindow.getShell().getFullScreen() ? null : appWindow.getShell().getBounds();

        // On pre-Monterey macOS, hiding empties the toolbar and swaps its native view for the
        // container's. Showing after such a hide restores the view and repopulates.
        if (!visible && isMac && !isModernMacOs) {
            clearItems(toolBar);
            toolBarDetached = true;
            swapNativeView(false);
        }
        else {
            if (visible && toolBarDetached) {
                toolBarDetached = false;
                swapNativeView(true);
                clearItems(toolBar); // a rebuild while hidden has populated it already
                populateItems(toolBar);
            }
        }
        toolBar.setVisible(visible);
        if(savedBounds != null)
            appWindow.getShell().setBounds(savedBounds);
        // A visible toolbar takes its natural height (SWT.DEFAULT). A hidden one collapses to 0
        // scaled pixels on macOS and 5 elsewhere.
        setHeightHint(toolBar, visible ? SWT.DEFAULT : UiThread.scale(isMac ? 0 : 5));

        if (appWindow.getNavigator() != null) {
            appWindow.getNavigator().refresh();
        }
    }

    public static boolean isToolBarVisible() {
        // Reports false when no toolbar was created or it has been disposed.
        return (toolBar != null && !toolBar.isDisposed()) ? toolBar.isVisible(): false;
    }

    public static void toggleVisibility() {
        if (toolBar != null && !toolBar.isDisposed()) {
            // Redraw is suspended around the change on all platforms except Windows, then
            // re-enabled unconditionally.
            if (!isWindows)
              toolBar.setRedraw(false);
            applyVisibility(!toolBar.isVisible());

            toolBar.setRedraw(true);

            // The notice is only shown after hiding, and names the shortcut that brings the
            // toolbar back.
            if (!toolBar.isVisible()) {
                NotificationCenter.INSTANCE.show(appWindow.getShell(), NotificationLevel.INFO,
                        "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut "
                                + MenuShortcut.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
            }
        }
    }

    private static void saveShellSetting(boolean visible) {
        // Stored inverted: true means hidden, so a missing key read with default false gives a
        // visible toolbar.
        Preferences.instance().store().putBoolean("AppWindow.shell.", !visible);
    }

    /**
     * Applies the stored icon size and label choice to ToolbarPrefs without rebuilding, and
     * returns whether the toolbar should be visible.
     */
    private static boolean loadSettings() {
        ToolbarPrefs.setIconSize(IconSize.fromInt(Preferences.instance().getIconSizeIndex()));
        ToolbarPrefs.setShowLabels(Preferences.instance().getShowLabels());
        return !Preferences
               .instance()
               .store()
               .getBoolean("AppWindow.shell.", false);
    }

    /**
     * The visibility result is discarded and nothing is rebuilt, so callers must rebuild or
     * relayout themselves for changes to show.
     */
    public static void reloadSettings() {
        loadSettings();
    }

    // Exchanges the toolbar's native "view" with the container's while the toolbar is hidden
    private static void swapNativeView(boolean visible) {
        // Acts only on a live toolbar on pre-Monterey macOS. The private field "view" is read by
        // reflection from SWT's Control class. Any exception is swallowed, leaving savedNativeView
        // and the toolbar as they were.
        if (toolBar == null || toolBar.isDisposed())
            return;
        if(!isMac || isModernMacOs)
            return;
        try {

            if (!visible) {
                Field viewField = Control.class.getDeclaredField("view");
                viewField.setAccessible(true);
                // The toolbar's own view is kept so that showing, or the shell Close listener, can
                // write it back.
                savedNativeView = viewField.get(toolBar);
                Object replacement = viewField.get(toolBarContainer);
                FieldUtils.writeField(toolBar, "view", replacement);
            }
            else if (savedNativeView != null) {
                FieldUtils.writeField(toolBar, "view", savedNativeView);
                // Cleared so the Close listener does not write the view a second time.
                savedNativeView = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Any previous popup is disposed first, so at most one is open. Points over separators or
     * unmapped items produce no tooltip because tooltipText returns null.
     */
    static void showTooltip(MouseEvent e) {
        hideTooltip();
        ToolItem item = toolBar.getItem(new Point(e.x, e.y));
        if (item != null) {
            String toolTipText = tooltipText(item);
            if (toolTipText != null) {
                tooltipPopup = new TooltipPopup(
                        toolBar.toDisplay(e.x, e.y),
                        toolBar.getShell(),
                        toolTipText,
                        !item.isEnabled());
            }
        }
    }

    /**
     * Starts from the tool's own tooltip. For a disabled item it appends a sentence naming the
     * display string of the lowest edition that enables the entry's feature.
     */
    private static String tooltipText(ToolItem item) {
        if(itemActions.get(item) != null) {
            ToolKind toolKind = itemActions.get(item).getTool();
            AppFeature feature = itemActions.get(item).getAppFeature();
            String tip = toolKind.getToolTipText();
            tip += !item.isEnabled() ?
                    ".\n\nThis tool is available from Studio 3T " + feature.minimumEnablingEdition().displayString() + "." : "";
            return tip;
        }
        return null;
    }

    public static void hideTooltip() {
        if (tooltipPopup != null) {
            tooltipPopup.dispose();
        }
    }

    /**
     * Both setters store the choice in ToolbarPrefs and then fully rebuild the items, which also
     * replaces every context menu attached to them.
     */
    public static void setIconSize(IconSize size) {
        ToolbarPrefs.setIconSize(size);
        rebuildItems();
    }
    /**
     * Getters read ToolbarPrefs directly, so they reflect loadSettings even before any rebuild.
     */
    public static IconSize getIconSize() {
        return ToolbarPrefs.iconSize;
    }

    public static void setShowLabels(boolean showLabels) {
        ToolbarPrefs.setShowLabels(showLabels);
        rebuildItems();
    }
    public static boolean isShowLabels() {
        return ToolbarPrefs.isShowLabels();
    }
}
