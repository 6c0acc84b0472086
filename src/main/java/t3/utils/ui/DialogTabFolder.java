package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * The tab folder of a dialog: each tab's content is a child of the folder.
 */
public class DialogTabFolder extends CTabFolder {

    public DialogTabFolder(Composite parent, boolean bordered) {
        super(parent, bordered ? SWT.BORDER | SWT.FLAT : SWT.FLAT);
    }

    /** Adds a tab showing {@code content}; the first tab added is selected. */
    public void addTab(String title, Control content) {
        final CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        item.setControl(content);
        // The index is -1 until a tab is selected, so only the first tab added is selected
        // automatically.
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
    }

    /** Selects the tab showing {@code content} and tells the selection listeners, as a click would. */
    public void showTab(Control content) {
        // Nothing happens if no tab shows this content.
        for (CTabItem item : getItems()) {
            if (item.getControl() == content) {
                setSelection(item);
                // setSelection does not fire Selection, so the event is sent here. It carries the
                // item, as a click's event would.
                final Event event = new Event();
                event.item = item;
                notifyListeners(SWT.Selection, event);
                return;
            }
        }
    }
}
