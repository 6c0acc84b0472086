/*
 * Presents one incoming quick share: a wrapped sentence naming sender, resource type and name,
 * then label/value rows chosen by the class of the shared content, and three buttons whose ids
 * become the return code of open().
 */
package app.share.notify;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.ConnectionString;

import t3.dataman.gui.bookmarks.BookmarkResource;
import t3.sharing.QuickShareItem;
import t3.sqlnosql.model.SqlConnection;
import t3.utils.connman.MongoConnection;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/**
 * Shows an incoming quick share with a read-only preview of its content (no secrets). Returns
 * OK_ID for Accept, DECLINE_ID (-1) for Decline, CANCEL_ID for Later or closing.
 */
public class QuickShareDialog extends Dialog {
  /**
   * Differs from IDialogConstants.OK_ID (0) and CANCEL_ID (1), so callers can tell Decline apart
   * from Accept and Later.
   */
  public static final int DECLINE_ID = -1;
  private final QuickShareItem item;

  public QuickShareDialog(Shell shell, QuickShareItem item) {
    super(shell);
    this.item = item;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Quick Share request");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // Two columns: each row() call fills one label cell and one value cell.
    area.setLayout(LayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());
    Label text = new Label(area, SWT.WRAP);
    text.setText(String.format("%s would like to share the %s \"%s\" with you.", item.getSender().getDisplayName(),
        item.getResourceType().getDescription(), item.getName()));
    // Spans both columns; the 400-pixel width hint gives the wrapping label a width to wrap at.
    text.setLayoutData(LayoutDataFactory.fillDefaults().span(2, 1).hint(400, SWT.DEFAULT).create());
    Object content = item.getContent();
    // Content of any other class adds no rows, leaving only the sentence.
    if (content instanceof MongoConnection c) {
      // The URI is parsed only to read its database name; the rows show the user name but no
      // password.
      ConnectionString uri = new ConnectionString(c.getUri());
      row(area, "Name", c.getName());
      row(area, "Hosts", c.getServerDescription());
      row(area, "Database", uri.getDatabase() == null ? "(default)" : uri.getDatabase());
      row(area, "Authentication", c.getUser() == null ? "None" : "User " + c.getUser());
    } else if (content instanceof SqlConnection c) {
      row(area, "Name", c.getName());
      row(area, "Server", c.getDatabaseType() + " " + c.getServer().getDisplayAddress());
    } else if (content instanceof BookmarkResource b) {
      row(area, "Title", b.getTitle());
    }
    return area;
  }

  private static void row(Composite parent, String label, String value) {
    new Label(parent, SWT.NONE).setText(label + ":");
    // SWT labels reject null text, so a missing value shows as an empty cell.
    new Label(parent, SWT.NONE).setText(value == null ? "" : value);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, "Accept", true);
    createButton(parent, DECLINE_ID, "Decline", false);
    createButton(parent, IDialogConstants.CANCEL_ID, "Later", false);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Every button, not only OK and Cancel, sets its own id as the return code and closes the
    // dialog.
    setReturnCode(buttonId);
    close();
  }
}
