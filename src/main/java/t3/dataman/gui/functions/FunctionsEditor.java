/*
 * Lists, edits and renames the stored JavaScript functions of one database, the documents in its
 * system.js collection. refresh loads the sorted _id values on a worker thread and passes the
 * names and any error back to the UI thread. editFunctions and renameFunction make their server
 * calls on the calling thread, show failures in an error box, and then call refresh so the list
 * shows the server's current state.
 */
package t3.dataman.gui.functions;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;

import t3.utils.WorkerThread;
import t3.utils.connman.MongoConnection2;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/** The stored JavaScript functions of one database: the documents {_id: name, value: Code} in system.js. */
public class FunctionsEditor extends Composite {
	/**
	 * Rename targets must be identifier-like: "sum_2" or "$f" pass, "2sum" or "a-b" are refused by
	 * the input dialog.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
	final List functionList;
	private final Label status;
	private final MongoConnection2 connection;
	private final String database;

	public FunctionsEditor(Composite parent, MongoConnection2 connection, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(LayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 10).create());
		status = new Label(this, SWT.NONE);
		status.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		functionList = new List(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		functionList.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(LayoutFactory.fillDefaults().numColumns(1).create());
		buttons.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
		button(buttons, "Edit...").addSelectionListener(new EditFunctionListener(this));
		button(buttons, "Rename...").addSelectionListener(new RenameFunctionListener(this));
		button(buttons, "Refresh").addListener(SWT.Selection, e -> refresh());
		// The first load starts here, so the list begins disabled with the loading status.
		refresh();
	}

	private static Button button(Composite parent, String text) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
		return b;
	}

	private MongoCollection<Document> functions() {
		return connection.getDatabase(database).getCollection("system.js");
	}

	/** Reloads the function names in the background; the list stays disabled while loading or when it fails. */
	public void refresh() {
		functionList.setEnabled(false);
		status.setText("Loading functions of database '" + database + "'...");
		// Only the query runs on the worker; widgets are touched only inside asyncExec on the UI
		// thread.
		new WorkerThread(() -> {
			java.util.List<String> names = new ArrayList<>();
			String error = null;
			try {
				// String.valueOf lets non-string ids appear too, e.g. a numeric _id 5 is listed as
				// "5".
				for (Document d : functions().find().sort(Sorts.ascending("_id"))) names.add(String.valueOf(d.get("_id")));
			} catch (RuntimeException e) {
				error = e.getMessage();
			}
			// Effectively final copy of the error for the lambda below.
			String failure = error;
			UiThread.asyncExec(functionList, () -> {
				functionList.setItems(names.toArray(new String[0]));
				functionList.setEnabled(failure == null);
				status.setText(failure == null ? "Stored functions of database '" + database + "': " + names.size()
						: "Cannot load the functions: " + failure);
			});
		}, "Load functions of " + database).start();
	}

	public void editFunction(String name) {
		editFunctions(java.util.List.of(name));
	}

	/** Opens the code of the functions in one editor dialog and saves what the user changed. */
	public void editFunctions(java.util.List<String> names) {
		Map<String, String> code = new LinkedHashMap<>();
		try {
			Map<Object, Object> values = new LinkedHashMap<>();
			// Names no longer on the server get no value, and codeOf turns null into an empty
			// function skeleton.
			functions().find(in("_id", names)).forEach(d -> values.put(d.get("_id"), d.get("value")));
			for (String name : names) code.put(name, codeOf(values.get(name)));
		} catch (RuntimeException e) {
			MessageBox.showError(getShell(), "Edit function(s)", e.getMessage());
			return;
		}
		FunctionDialog dialog = new FunctionDialog(getShell(), code);
		if (dialog.open() != Window.OK) {
			return;
		}
		try {
			for (Map.Entry<String, String> e : dialog.getCode().entrySet()) {
				// Only functions whose text changed are written; a changed one is replaced, or
				// created by the upsert, with its value stored as plain Code.
				if (!e.getValue().equals(code.get(e.getKey()))) {
					functions().replaceOne(eq("_id", e.getKey()),
							new Document("_id", e.getKey()).append("value", new Code(e.getValue())),
							new ReplaceOptions().upsert(true));
				}
			}
		} catch (RuntimeException e) {
			MessageBox.showError(getShell(), "Edit function(s)", e.getMessage());
		}
		// Runs after success and after an error, so the list shows what was actually written.
		refresh();
	}

	/** Asks for a new name; the function is stored under it and removed under the old one (an _id can't change). */
	public void renameFunction(String name) {
		InputDialog input = new InputDialog(getShell(), "Rename function", "New name for function '" + name + "':", name,
				v -> IDENTIFIER.matcher(v).matches() ? null : "Please enter a valid JavaScript identifier.");
		// Cancel or an unchanged name ends without any server call.
		if (input.open() != Window.OK || input.getValue().equals(name)) {
			return;
		}
		try {
			Document old = functions().find(eq("_id", name)).first();
			if (old == null) {
				MessageBox.showError(getShell(), "Rename function", "The function '" + name + "' no longer exists.");
			} else {
				// Insert comes before delete: if the new name is already taken the insert fails on
				// the duplicate _id, so the old function is not removed.
				functions().insertOne(new Document("_id", input.getValue()).append("value", old.get("value")));
				functions().deleteOne(eq("_id", name));
			}
		} catch (RuntimeException e) {
			MessageBox.showError(getShell(), "Rename function", e.getMessage());
		}
		refresh();
	}

	private static String codeOf(Object value) {
		if (value instanceof Code) return ((Code) value).getCode();
		if (value instanceof CodeWithScope) return ((CodeWithScope) value).getCode();
		// A missing value gives an empty function to start from; any other type is shown as its
		// string form.
		return value == null ? "function() {\n}" : String.valueOf(value);
	}
}
