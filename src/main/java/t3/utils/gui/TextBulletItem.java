package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutDataFactory;

/** A bullet entry of plain text that wraps at the list's width. */
public class TextBulletItem implements BulletItem {
    private final String text;

    public TextBulletItem(String text) {
        this.text = text;
    }

    @Override
    public Control create(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).create());
        return label;
    }
}
