package t3.common.trial.dialog;

import org.eclipse.swt.graphics.Image;

/** One feature tile of the edition dialogs; the caller owns the image. */
public class FeatureItem {

    /**
     * Not disposed here; whoever created the image disposes it once the dialog is gone.
     */
    private final Image icon;
    private final String text;

    public FeatureItem(Image icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Image getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
