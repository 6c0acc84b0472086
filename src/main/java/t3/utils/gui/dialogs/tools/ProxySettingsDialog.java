/*
 * Lets the user switch a proxy on or off and edit its host and port, keeping them in the shared
 * SettingsStore under two keys. createDialogArea builds the widgets, initValues then fills them
 * from the store, and the checkbox listener keeps the host and port fields enabled only while it
 * is ticked. okPressed validates the input, writes or clears both keys and calls apply, which
 * copies the stored keys into the http and https system properties.
 */
package t3.utils.gui.dialogs.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.prefs.Preferences;
import t3.utils.prefs.SettingsStore;

/**
 * Edits the HTTP(S) proxy (none, or a host and port). OK saves it to the settings and applies it to
 * this JVM through http(s).proxyHost/proxyPort, which the default ProxySelector reads.
 */
public final class ProxySettingsDialog extends BaseDialog {

    /**
     * Store keys shared by initValues, okPressed and apply; apply pairs each one with a system
     * property suffix.
     */
    private static final String HOST = "proxy.host";
    private static final String PORT = "proxy.port";

    private Button useProxy;
    private Text host;
    private Text port;

    private ProxySettingsDialog(Shell parentShell) {
        super(parentShell);
        setWindowTitle("Proxy Settings");
    }

    public static void show(Shell parentShell) {
        new ProxySettingsDialog(parentShell).open();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        useProxy = new Button(area, SWT.CHECK);
        useProxy.setText("Connect through a proxy server");
        useProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useProxy.addListener(SWT.Selection, e -> updateEnablement());
        new Label(area, SWT.NONE).setText("Host:");
        host = new Text(area, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Port:");
        port = new Text(area, SWT.BORDER);
        port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return area;
    }

    @Override
    protected void initValues() {
        // Reads the widgets made in createDialogArea, so it must run after it; a key missing from
        // the store shows as an empty field.
        final SettingsStore store = Preferences.instance().store();
        host.setText(store.get(HOST, ""));
        port.setText(store.get(PORT, ""));
        // The checkbox starts ticked exactly when a host was saved; a saved port without a host
        // leaves it unticked.
        useProxy.setSelection(!host.getText().isEmpty());
        updateEnablement();
    }

    private void updateEnablement() {
        host.setEnabled(useProxy.getSelection());
        port.setEnabled(useProxy.getSelection());
    }

    @Override
    protected void okPressed() {
        final boolean on = useProxy.getSelection();
        final String portText = port.getText().trim();
        // Allowing at most five digits keeps parseInt from overflowing, and anything else, an
        // empty field included, becomes 0 so the range check rejects it: "8080" gives 8080, while
        // "99999" passes the pattern but fails the upper bound.
        final int portNumber = portText.matches("\\d{1,5}") ? Integer.parseInt(portText) : 0;
        // Validation runs only while the box is ticked; with it off the fields' contents are
        // ignored and both keys get null.
        if (on && (host.getText().isBlank() || portNumber < 1 || portNumber > 65535)) {
            MessageBox.showError(getShell(), "Proxy Settings", "Please enter the proxy host and a port between 1 and 65535.");
            return;
        }
        final SettingsStore store = Preferences.instance().store();
        store.put(HOST, on ? host.getText().trim() : null);
        store.put(PORT, on ? portText : null);
        // The store must be written first, because apply reads the values back from the store, not
        // from the widgets.
        apply();
        super.okPressed();
    }

    /** Applies the saved proxy settings to this JVM. */
    public static void apply() {
        final SettingsStore store = Preferences.instance().store();
        for (String scheme : new String[] {"http", "https"}) {
            for (String[] key : new String[][] {{".proxyHost", HOST}, {".proxyPort", PORT}}) {
                final String value = store.get(key[1], null);
                if (value == null) {
                    System.clearProperty(scheme + key[0]);
                } else {
                    System.setProperty(scheme + key[0], value);
                }
            }
        }
    }
}
