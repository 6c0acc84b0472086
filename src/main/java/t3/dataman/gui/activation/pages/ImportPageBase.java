/*
 * Page that shows the licence in force, read from the registry each time the page is shown.
 * Subclasses change only the heading. describe builds the text, with the edition, the expiry date
 * for server licences and an expired note.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.licensing.License;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;

/**
 * Shows the licence in force after an import or activation; says so when there is none.
 */
public class ImportPageBase extends WizardPageBase {

    private Label summary;

    public ImportPageBase(String pageTitle) {
        super(pageTitle);
    }

    /**
     * Overridden by subclasses to change the title shown by buildContent.
     */
    String heading() {
        return "License imported";
    }

    @Override
    void buildContent(Composite parent) {
        // Starts empty; refresh fills in the text each time the page is shown.
        summary = addText(addRoot(parent, heading()), "");
    }

    @Override
    public void refresh() {
        summary.setText(describe(LicenseRegistry.getInstance().getCurrentLicense()));
        // Lays the parent out again, because the new text can change how many lines the wrapping
        // label needs.
        summary.getParent().layout(true, true);
    }

    static String describe(License license) {
        // An edition of none ends the description here, without expiry or expired details.
        if (license.getEdition().isNone()) {
            return "No valid license is installed.";
        }
        String text = "Edition: " + license.getEdition().displayString();
        // Only a ServerLicense with a non-null expiry adds the date, e.g. "Edition: X" followed by
        // a "Valid until:" line.
        if (license instanceof ServerLicense && ((ServerLicense) license).getExpiry() != null) {
            text += "\nValid until: " + ((ServerLicense) license).getExpiry();
        }
        // An expired licence gets a third line on top of the lines above.
        return license.isExpired() ? text + "\nThis license has expired." : text;
    }
}
