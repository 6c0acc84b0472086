/*
 * Handles a rename action on the editor's function list, where renaming needs exactly one selected
 * name. Selecting several or none shows an explanatory message instead, and a disabled list
 * ignores the action.
 */
package t3.dataman.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBox;

class RenameFunctionListener extends SelectionAdapter {

    final FunctionsEditor editor;

    RenameFunctionListener(FunctionsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        if (editor.functionList.isEnabled()) {
            if (editor.functionList.getSelectionCount() > 1) {
                MessageBox.showMessage(editor.getShell(), "Rename function", "Please select only one function to rename.");
            } else {
                if (editor.functionList.getSelectionCount() == 1) {
                    // Taking index 0 is valid only because the count was just checked to be
                    // exactly one.
                    editor.renameFunction(editor.functionList.getSelection()[0]);
                } else {
                    MessageBox.showMessage(editor.getShell(), "Rename function", "Please select the function you would like to rename.");
                }
            }
        }
    }
}
