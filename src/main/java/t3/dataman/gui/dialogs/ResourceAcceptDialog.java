/*
 * Lets the user save a bookmark into a destination's JSON store under a chosen folder and name.
 * saveResource opens the dialog; createDialogArea fills the folder combo with the store's folder
 * paths from load; okPressed checks the name, reads the store again, drops any bookmark with the
 * same title in that folder, appends a retitled copy and writes the whole file back. Only after a
 * successful write is saved set and the dialog closed, and only then does saveResource hand the
 * copy to the callback.
 */
package t3.dataman.gui.dialogs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.bookmarks.BookmarkResource;
import t3.utils.AppPaths;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.resources.sharing.types.ShareActionType;
import t3.utils.resources.sharing.types.ShareDestination;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/**
 * Saves a bookmark into a destination's resource store (a JSON file in the data directory mapping
 * folder path to bookmarks): the user picks or types the folder and the name; a name already used
 * in that folder is replaced after a question, or at once when overwrite is set.
 */
public class ResourceAcceptDialog extends Dialog {
  /**
   * Also the folder used for blank input and the key that load seeds before reading the file.
   */
  public static final String ROOT = "/";
  private final BookmarkResource resource;
  private final boolean overwrite;
  private final ShareActionType action;
  private final ShareDestination destination;
  private final String defaultName;
  private Combo folder;
  private Text name;
  /**
   * Stays null until the file was written, so saveResource checks it as well as the OK return
   * code.
   */
  private BookmarkResource saved;

  protected ResourceAcceptDialog(Shell shell, BookmarkResource resource, boolean overwrite, ShareActionType action,
      ShareDestination destination, String defaultName) {
    super(shell);
    this.resource = resource;
    this.overwrite = overwrite;
    this.action = action;
    this.destination = destination;
    this.defaultName = defaultName;
  }

  /**
   * Opens the dialog (UI thread) and returns true when the resource was saved; then onSaved gets the
   * saved resource and openAfterSave. False on cancel or failure.
   */
  public static boolean saveResource(Shell shell, BookmarkResource resource, boolean overwrite, ShareActionType action,
      ShareDestination destination, BiConsumer<BookmarkResource, Boolean> onSaved, String defaultName,
      boolean openAfterSave) {
    ResourceAcceptDialog dialog = new ResourceAcceptDialog(shell, resource, overwrite, action, destination, defaultName);
    if (dialog.open() != OK || dialog.saved == null) {
      return false;
    }
    onSaved.accept(dialog.saved, openAfterSave);
    return true;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(action.getTitle());
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayout(LayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());
    Label intro = new Label(area, SWT.WRAP);
    intro.setText("Choose the folder in " + destination.getLabel() + " and the name to save the resource under.");
    intro.setLayoutData(LayoutDataFactory.fillDefaults().span(2, 1).hint(380, SWT.DEFAULT).create());
    new Label(area, SWT.NONE).setText("Folder:");
    folder = new Combo(area, SWT.DROP_DOWN);
    // The combo lists existing folder paths but is a drop-down with a text field, so a new path
    // can be typed.
    folder.setItems(load(destination).keySet().toArray(String[]::new));
    folder.setText(ROOT);
    folder.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    new Label(area, SWT.NONE).setText("Name:");
    name = new Text(area, SWT.BORDER);
    name.setText(defaultName == null ? "" : defaultName);
    name.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
    return area;
  }

  @Override
  protected void okPressed() {
    // Blank or whitespace-only input means the root folder, e.g. "  " becomes "/".
    String path = folder.getText().trim().isEmpty() ? ROOT : folder.getText().trim();
    String title = name.getText().trim();
    if (title.isEmpty()) {
      MessageBox.showError(getShell(), "Missing name", "Please enter a name for the resource.");
      return;
    }
    // The store is read again at OK time and written back whole, so every other folder in the file
    // is kept as read here.
    Document store = load(destination);
    // Copied into a mutable list because the fallback List.of() cannot be changed and removeIf
    // needs to remove.
    List<Document> items = new ArrayList<>(store.getList(path, Document.class, List.of()));
    // Removes every bookmark with that title, so duplicates collapse into the new one; e.g.
    // "A","B","A" plus a new "A" gives "B","A".
    boolean exists = items.removeIf(d -> title.equals(d.getString("title")));
    // Declining keeps the dialog open; the removal above happened only in the local copy, so the
    // file is untouched.
    if (exists && !overwrite && !MessageDialog.openQuestion(getShell(), "Resource exists",
        "\"" + title + "\" already exists in " + path + ". Do you want to replace it?")) {
      return;
    }
    BookmarkResource copy = resource.withTitle(title);
    items.add(copy.toDocument());
    store.put(path, items);
    try {
      Path file = AppPaths.getDataDir().resolve(destination.getFileName());
      // Creates the data directory for a first save where it does not exist yet.
      Files.createDirectories(file.getParent());
      Files.writeString(file, store.toJson(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      Logger.error(e, "Cannot save {}", destination.getLabel());
      MessageBox.showError(getShell(), "Error saving resource", "The resource could not be saved: " + e.getMessage());
      // On a write failure the dialog stays open and saved stays null.
      return;
    }
    saved = copy;
    super.okPressed();
  }

  /** The destination's store: folder path to its bookmarks; the root folder always exists. */
  public static Document load(ShareDestination destination) {
    // The root entry is seeded first; putAll lets a "/" list from the file replace it. A read or
    // parse error is logged and the root-only store is returned.
    Document store = new Document(ROOT, new ArrayList<Document>());
    Path file = AppPaths.getDataDir().resolve(destination.getFileName());
    try {
      if (Files.exists(file)) {
        store.putAll(Document.parse(Files.readString(file)));
      }
    } catch (IOException | RuntimeException e) {
      Logger.error(e, "Cannot read {}", file);
    }
    return store;
  }
}
