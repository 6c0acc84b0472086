/*
 * Hosts the quickstart HTML page in an embedded browser tab. create tries to restore a saved tab
 * through the component registry and otherwise builds and initializes one; the constructor wires
 * the diagnostics function, the location listener and a progress listener, then loads the page
 * text, disposing itself and throwing if any of that fails. The package-visible methods provide
 * the actions: handleConnect and handleLicense schedule the connect prompt and the licence import
 * on the UI thread, openExternalUrl opens a link in the system browser, and each append method
 * adds one section of the diagnostics text that displayDiagnostics shows in a tooltip.
 */
package t3.dataman.gui.welcome;

import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolTip;

import t3.common.licensing.dialogs.LicenseImportDialog;
import t3.common.licensing.server.LicenseRegistry;
import t3.dataman.gui.MainWindow;
import t3.utils.LicenseContext;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.analytics.UserEvent;
import t3.utils.connman.MongoConnection2;
import t3.utils.prefs.Preferences;
import t3.utils.state.ComponentParams;
import t3.utils.state.ComponentType;
import t3.utils.state.ComponentTypeRegistry;
import t3.utils.state.RestorableComponent;

/**
 * The quickstart page (setting welcome.quickstart.url) in a browser: its three://connect/ and
 * three://license/ links, http links opened in the system browser, and the diagnostics button.
 */
public final class WebWelcomeTab extends WelcomeTab {

    /**
     * The registry key of this tab type; create looks the type up with it and getTypeId returns
     * it.
     */
    private static final String tabType = "WelcomeTabWeb";

    final Browser browser;
    final ToolTip tooltip;
    /**
     * Set by the progress listener once the page finished loading; isReady needs it together with
     * a live widget.
     */
    private boolean loaded;

    /** Restores a saved tab of this type, else builds and initializes one; throws when no browser can be made. */
    public static WelcomeTab create(final Composite parent) {
        final ComponentType type = ComponentTypeRegistry.getInstance().lookup(tabType);
        final ComponentParams params = new ComponentParams("parent", parent);
        // restore gives null when there is no saved tab, and only then is a fresh tab built and
        // initialized.
        WebWelcomeTab tab = (WebWelcomeTab) RestorableComponent.restore(WebWelcomeTab.class, type, params);
        if (tab == null) {
            tab = new WebWelcomeTab(parent);
            tab.initialize();
        }
        return tab;
    }

    private WebWelcomeTab(final Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        try {
            browser = new Browser(this, SWT.NONE);
            new DiagnosticsFunction(this, browser, "showDiagnostics");
            browser.addLocationListener(new LocationListener(this));
            browser.addProgressListener(new ProgressAdapter() {
                @Override
                public void completed(final ProgressEvent event) {
                    loaded = true;
                }
            });
            // The page is read here and passed as text, so an unreadable URL ends in the catch
            // below.
            browser.setText(readPage(quickstartUrl()));
        } catch (final SWTError | Exception e) {
            // The half-built composite is disposed before throwing, so the caller gets no tab and
            // no tooltip is created.
            dispose();
            throw new IllegalStateException("Quickstart page unavailable: " + e.getMessage(), e);
        }
        tooltip = new ToolTip(getShell(), SWT.ICON_INFORMATION);
        tooltip.setAutoHide(false);
        // The tooltip belongs to the shell, not to this composite, so it is disposed explicitly
        // with the tab.
        addDisposeListener(e -> tooltip.dispose());
        addControlListener(new ResizeListener(this));
    }

    WebWelcomeTab(final WebWelcomeTabType type, final ComponentParams params) {
        // Restore path: the parent comes from the params under "parent", the same key create puts
        // it under.
        this((Composite) params.get("parent"));
    }

    static String quickstartUrl() {
        // Without the setting, stubs/quickstart/index.html resolved against the working directory
        // is used as a file URI.
        return Preferences.instance().store().get("welcome.quickstart.url",
                Paths.get("stubs", "quickstart", "index.html").toAbsolutePath().toUri().toString());
    }

    private static String readPage(final String url) throws Exception {
        // Opens any URL the JDK supports, such as file or http, and decodes the whole page as
        // UTF-8.
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public String getTypeId() {
        return tabType;
    }

    @Override
    public ComponentType getComponentType() {
        return new WebWelcomeTabType();
    }

    boolean isReady() {
        return !isDisposed() && loaded;
    }

    void displayDiagnostics(final String text) {
        tooltip.setText("Diagnostics");
        tooltip.setMessage(text);
        // The tooltip appears 40 pixels right and down from the tab's top-left corner, converted
        // to screen coordinates.
        tooltip.setLocation(toDisplay(40, 40));
        tooltip.setVisible(true);
    }

    void openExternalUrl(final String url) {
        // Deferred with asyncExec so the browser callback returns before the URL is opened.
        getDisplay().asyncExec(() -> MainWindow.openUrl(getShell(), url));
    }

    void handleConnect(final String rest) {
        // The event is logged even when there is no main window and nothing opens.
        ShareAnalytics.INSTANCE.logOpenedConnection(UserEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE);
        final MainWindow window = MainWindow.getInstance();
        // The rest of the link is URL-decoded before the prompt, e.g. "a%20b" becomes "a b".
        if (window != null)
            getDisplay().asyncExec(() -> window.promptConnect(URLDecoder.decode(rest, StandardCharsets.UTF_8)));
    }

    void handleLicense(final String rest) {
        getDisplay().asyncExec(() -> {
            // Checks disposal because the tab may close before the queued runnable runs; the
            // licence is reloaded only after OK.
            if (!isDisposed() && new LicenseImportDialog(getShell()).open() == Window.OK)
                LicenseContext.reloadLicense();
        });
    }

    void appendHeader(final StringBuilder b) {
        // withNano(0) drops the fractional seconds from the timestamp.
        b.append("Generated: ").append(java.time.ZonedDateTime.now().withNano(0)).append('\n');
    }

    void appendProductInfo(final StringBuilder b) {
        b.append("\nProduct: Acme DataDesk ").append(LicenseContext.getProduct().getVersion()).append('\n');
    }

    /** Edition, status and expiry; never the key. */
    void appendLicenseInfo(final StringBuilder b) {
        // When the licence is inactive its status reason is written instead of "active".
        b.append("\nLicense edition: ").append(LicenseContext.getEdition().displayString())
                .append("\nLicense status: ").append(LicenseRegistry.getInstance().getStatus().isActive() ? "active"
                        : LicenseRegistry.getInstance().getStatus().getReason())
                .append("\nLicense expired: ").append(LicenseRegistry.getInstance().getCurrentLicense().isExpired()).append('\n');
    }

    void appendConnectionInfo(final StringBuilder b) {
        final MainWindow window = MainWindow.getInstance();
        b.append("\nOpen connections:");
        // Writes " none" when there is no main window or no open connection, else one indented
        // line per connection.
        if (window == null || window.getNavigator().getConnections().isEmpty())
            b.append(" none");
        else
            for (final MongoConnection2 c : window.getNavigator().getConnections())
                b.append("\n  ").append(c.getName()).append(" (").append(c.getConnection().getServerDescription())
                        .append(", MongoDB ").append(c.getServerVersion()).append(')');
        b.append('\n');
    }

    void appendSystemInfo(final StringBuilder b) {
        b.append("\nSystem: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                .append(" (").append(System.getProperty("os.arch")).append(")\nJava: ").append(System.getProperty("java.version"))
                .append("\nSWT: ").append(SWT.getPlatform()).append(' ').append(SWT.getVersion())
                .append(", browser ").append(browser.getBrowserType()).append('\n');
    }

    void appendFooter(final StringBuilder b) {
        // Last section of the diagnostics text: the data directory path.
        b.append("\nData directory: ").append(t3.utils.AppPaths.getDataDir()).append('\n');
    }
}
