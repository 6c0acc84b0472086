/*
 * Builds a plain-text report of "name: value" lines in collect and writes it in generate, creating
 * the report's parent directories first. A failed write is logged and shown as an exception
 * dialog, and generate then returns without the success message; otherwise the user is shown the
 * file's URL.
 */
package t3.utils.gui.dialogs.tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.licensing.LicenseStatus;
import t3.utils.AppPaths;
import t3.utils.LicenseContext;
import t3.utils.gui.dialogs.MessageBox;

/**
 * Writes the troubleshooting report (product, licence and system information; never a key) to
 * AppPaths.getReportPath() and tells the user where it is.
 */
public final class ReportGenerator {

    private ReportGenerator() {
    }

    /** Callers pass no context (null); the throws clause is what their catch needs. */
    public static void generate(Shell shell, Object context)
            throws MalformedURLException, ExecutionException, InterruptedException {
        final Path report = AppPaths.getReportPath();
        // The text is collected before any file work, so an exception from the licence lookups
        // leaves no file behind.
        final String text = collect();
        try {
            Files.createDirectories(report.getParent());
            // With no open options the text is written as UTF-8 and replaces any earlier report at
            // the same path.
            Files.writeString(report, text);
        } catch (IOException e) {
            Logger.error(e, "Cannot write report {}", report);
            MessageBox.showException(shell, "Generate report", e);
            return;
        }
        // toURL is the call that can throw MalformedURLException, one reason that exception is in
        // the throws clause.
        MessageBox.showMessage(shell, "Generate report", "The report was saved to\n" + report.toUri().toURL()
                + "\n\nPlease attach it to your technical support request.");
    }

    private static String collect() {
        final LicenseStatus status = LicenseContext.getLicenseService().getStatus();
        final StringBuilder sb = new StringBuilder("Activation report, ").append(ZonedDateTime.now()).append('\n');
        line(sb, "Product version", LicenseContext.getProduct().getVersion());
        line(sb, "Edition", LicenseContext.getEdition());
        line(sb, "Licence active", status.isActive());
        line(sb, "Trial", status.isTrial());
        line(sb, "Licence status", status.getReason());
        // An unset property, such as https.proxyHost after ProxySettingsDialog.apply cleared it,
        // prints as null.
        for (String key : new String[] {"java.version", "java.vendor", "os.name", "os.version", "os.arch", "https.proxyHost"}) {
            line(sb, key, System.getProperty(key));
        }
        line(sb, "SWT", SWT.getPlatform() + " " + SWT.getVersion());
        line(sb, "Data directory", AppPaths.getDataDir());
        return sb.toString();
    }

    /**
     * Taking Object lets booleans, paths and null values go through StringBuilder's String.valueOf
     * conversion.
     */
    private static void line(StringBuilder sb, String name, Object value) {
        sb.append(name).append(": ").append(value).append('\n');
    }
}
