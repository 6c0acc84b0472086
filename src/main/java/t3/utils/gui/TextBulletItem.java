package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.UiThread;

/** A bullet entry of plain text that wraps at the list's width. */
public class TextBulletItem implements BulletItem {
    private final String text;

    public TextBulletItem(String text) {
        this.text = text;
    }

    @Override
    public Control create(Composite parent) {
        // The cast requires createWrappingText to return a Label. That label is the single control
        // this item adds to the row.
        Label label = (Label) UiThread.createWrappingText(parent, false);
        label.setText(text);
        return label;
    }
}
