/*
 * Tests FunctionsEditor's listing, editing and renaming of stored JavaScript functions in the
 * system.js collection of database app. Each test gets a fresh MongoDB seeded with add, mul and
 * neg, all holding the same one-argument body. The tests treat an enabled functionList as the sign
 * that loading has finished, so setup and afterRefresh wait for it before reading items or the
 * database. Dialog actions are queued with Ui.onShell before the click that opens the dialog.
 */
package t3.dataman.gui.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testsupport.Ui.button;
import static t3.testsupport.Ui.click;
import static t3.testsupport.Ui.find;
import static t3.testsupport.Ui.message;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import t3.testsupport.TestMongo;
import t3.testsupport.Ui;
import t3.utils.connman.MongoConnection2;
import t3.utils.editor.widgets.CodeEditor;

class FunctionsEditorTest {
	TestMongo mongo;
	MongoConnection2 conn;
	Shell shell;
	FunctionsEditor editor;
	MongoCollection<Document> js;

	@BeforeEach
	void open() {
		mongo = TestMongo.start();
		conn = mongo.open();
		js = conn.getDatabase("app").getCollection("system.js");
		// All three start with the same body, so the multi-edit test can check the texts shown
		// before editing.
		for (String f : new String[] { "add", "mul", "neg" }) js.insertOne(new Document("_id", f).append("value", new Code("function(a) { return a; }")));
		shell = new Shell(Display.getDefault());
		editor = new FunctionsEditor(shell, conn, "app");
		// Waits here so that every test starts with the initial list loaded.
		Ui.waitUntil(() -> editor.functionList.isEnabled());
	}

	@AfterEach
	void close() {
		shell.dispose();
		conn.close();
		mongo.close();
	}

	String code(String name) {
		// Reads the stored Code value directly from the collection, so assertions see what reached
		// the server rather than what the editor shows.
		return ((Code) js.find(new Document("_id", name)).first().get("value")).getCode();
	}

	/**
	 * Used around clicks that save, so assertions on the list or on system.js run only after the
	 * list is enabled again.
	 */
	void afterRefresh(Runnable action) {
		action.run();
		Ui.waitUntil(() -> editor.functionList.isEnabled());
	}

	@Test
	void listsAndEditsOneOrSeveral() {
		assertArrayEquals(new String[] { "add", "mul", "neg" }, editor.functionList.getItems());
		editor.functionList.setSelection(0);
		// With one function selected, Edit opens a single-editor dialog titled with that
		// function's name.
		Ui.onShell("Edit function 'add'", s -> {
			find(s, CodeEditor.class).get(0).setText("function(a, b) { return a + b; }");
			click(button(s, "OK"));
		});
		afterRefresh(() -> click(button(editor, "Edit...")));
		assertEquals("function(a, b) { return a + b; }", code("add"));

		// With two items selected, Edit opens one dialog titled with the count and holding one
		// CodeEditor per function.
		editor.functionList.setSelection(new int[] { 1, 2 });
		List<String> shown = new ArrayList<>();
		Ui.onShell("Edit 2 functions", s -> {
			for (CodeEditor e : find(s, CodeEditor.class)) {
				shown.add(e.getText());
				e.setText("function(a) { return -a; }");
			}
			click(button(s, "OK"));
		});
		afterRefresh(() -> click(button(editor, "Edit...")));
		assertEquals(List.of("function(a) { return a; }", "function(a) { return a; }"), shown);
		assertEquals("function(a) { return -a; }", code("mul"));
		assertEquals("function(a) { return -a; }", code("neg"));
	}

	@Test
	void renamesOne() {
		editor.functionList.setSelection(2);
		Ui.onShell("Rename function", s -> {
			find(s, Text.class).get(0).setText("negate");
			click(button(s, "OK"));
		});
		afterRefresh(() -> click(button(editor, "Rename...")));
		assertEquals("function(a) { return a; }", code("negate"));
		// Rename writes the value under the new _id and leaves no document with the old one.
		assertEquals(0, js.countDocuments(new Document("_id", "neg")));
		assertArrayEquals(new String[] { "add", "mul", "negate" }, editor.functionList.getItems());
	}

	@Test
	void hintsOnWrongSelectionCounts() {
		// With nothing selected, both buttons show a hint; with all three selected, only Rename
		// refuses, since it handles a single function.
		editor.functionList.deselectAll();
		assertTrue(message("Edit function(s)", () -> click(button(editor, "Edit...")))
				.contains("Please select the function you would like to edit."));
		assertTrue(message("Rename function", () -> click(button(editor, "Rename...")))
				.contains("Please select the function you would like to rename."));
		editor.functionList.selectAll();
		assertTrue(message("Rename function", () -> click(button(editor, "Rename...")))
				.contains("Please select only one function to rename."));
	}
}
