/*
 * Browse handler for the license file page. It opens the shared license file picker and copies the
 * chosen path into the owner's text field; a null result leaves the field unchanged.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.LicenseFilePicker;

class LicenseFileBrowseListener extends SelectionAdapter {

    final LicenseFileChoicePage owner;

    LicenseFileBrowseListener(LicenseFileChoicePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final String chosen = LicenseFilePicker.getInstance().pick();
        if (chosen != null) {
            owner.licenseFileText.setText(chosen);
        }
    }
}
