/*
 * Routes an edit action on the editor's function list by how many names are selected: several go
 * to editFunctions as a list, exactly one goes to editFunction, and none shows a prompt. While the
 * list is disabled the action does nothing and shows no message.
 */
package t3.dataman.gui.functions;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBox;

class EditFunctionListener extends SelectionAdapter {

    final FunctionsEditor editor;

    EditFunctionListener(FunctionsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        if (editor.functionList.isEnabled()) {
            if (editor.functionList.getSelectionCount() > 1) {
                // getSelection returns an array, so it is wrapped as a list for the multi-function
                // editor.
                editor.editFunctions(Arrays.asList(editor.functionList.getSelection()));
            } else {
                if (editor.functionList.getSelectionCount() == 1) {
                    editor.editFunction(editor.functionList.getSelection()[0]);
                } else {
                    MessageBox.showMessage(editor.getShell(), "Edit function(s)", "Please select the function you would like to edit.");
                }
            }
        }
    }
}
