/*
 * Builds one feature tile from a FeatureItem: an icon label, centred in its cell, and a text label
 * set in the dialog-description font.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

class FeatureItemComposite extends Composite {
    public FeatureItemComposite(Composite parent, FeatureItem item) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.fillDefaults().create());

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setImage(item.getIcon());
        iconLabel.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        Label text = new Label(this, SWT.NONE);
        text.setText(item.getText());
        // The font is looked up by FontKey in the shared Fonts registry for the UI display.
        text.setFont(Fonts.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, UiThread.getDisplay()));
    }
}
