/*
 * Shows one JavaScript editor per function: a single editor filling the dialog for one function,
 * or one tab per function when there are several, in the map's order. okPressed copies each
 * editor's text into the dialog's own copy of the map, which getCode returns; after cancel that
 * copy still holds the code as passed in.
 */
package t3.dataman.gui.functions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.swt.LayoutDataFactory;

/** Edits the code of one function, or of several in one tab each. */
class FunctionDialog extends Dialog {
	private final Map<String, String> code;
	private final Map<String, CodeEditor> editors = new LinkedHashMap<>();

	FunctionDialog(Shell parent, Map<String, String> code) {
		super(parent);
		// Copied so the caller's map is not changed, with its order kept for the tabs.
		this.code = new LinkedHashMap<>(code);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// With one function the title names it, e.g. "Edit function 'f'"; otherwise it gives the
		// count, e.g. "Edit 3 functions".
		shell.setText(code.size() == 1 ? "Edit function '" + code.keySet().iterator().next() + "'"
				: "Edit " + code.size() + " functions");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(700, 500);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// No tab folder for a single function; the editor then sits directly in the dialog area.
		CTabFolder tabs = code.size() > 1 ? new CTabFolder(area, SWT.BORDER) : null;
		if (tabs != null) tabs.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
		code.forEach((name, text) -> {
			CodeEditor editor = new CodeEditor(tabs != null ? tabs : area, SWT.BORDER, EditorLanguage.JAVASCRIPT,
					1030);
			editor.setText(text);
			if (tabs != null) {
				CTabItem item = new CTabItem(tabs, SWT.NONE);
				item.setText(name);
				item.setControl(editor);
			} else {
				editor.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
			}
			editors.put(name, editor);
		});
		if (tabs != null) tabs.setSelection(0);
		return area;
	}

	@Override
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the editors.
		editors.forEach((name, editor) -> code.put(name, editor.getText()));
		super.okPressed();
	}

	/** The code of each function as the user left it. */
	Map<String, String> getCode() {
		return code;
	}
}
