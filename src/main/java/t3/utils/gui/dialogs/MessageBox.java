package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's modal message boxes (UI thread only).
 */
public final class MessageBox {

    private MessageBox() {
    }

    public static void showMessage(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showException(Shell shell, String title, Throwable error) {
        // Falls back to toString when the message is null, so the box never shows an empty text.
        showError(shell, title, error.getMessage() != null ? error.getMessage() : error.toString());
    }

    /** Error box whose Details button shows the cause. */
    public static void showErrorWithCause(Shell shell, String title, String message, Throwable cause) {
        final String detail = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        // The detail text is the cause's message or toString. The cause itself goes into the
        // Status behind Details, and "t3" is the plug-in id.
        ErrorDialog.openError(shell, title, message, new Status(IStatus.ERROR, "t3", detail, cause));
    }

    /**
     * A question box whose body is built by {@code body}. Returns the index of the pressed button,
     * or -1 when the box is closed without one.
     */
    public static int showDialog(Shell shell, String title, Function<Composite, Control> body, int imageType,
            String[] buttons, int defaultIndex) {
        // No title image and no message, so the body built by the function is the only content.
        // defaultIndex indexes into buttons.
        return new MessageDialog(shell, title, null, null, imageType, defaultIndex, buttons) {
            @Override
            protected Control createCustomArea(Composite parent) {
                return body.apply(parent);
            }
        }.open();
    }
}
