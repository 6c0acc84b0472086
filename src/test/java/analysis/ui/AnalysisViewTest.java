/*
 * Drives the collection analysis view end to end against a test MongoDB server whose shop.items
 * holds four documents of mixed shape. A shared shell and tab folder host each view. Before each
 * test, tabs are disposed and the options page's saved state is cleared so no test inherits
 * settings. run fills the options page, runs the analysis, waits for the result and flattens the
 * tree into a path-to-row map compared against expected types, counts and percentages. Other tests
 * cover refused input, restoring saved options and which modes the server version offers.
 */
package analysis.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.testsupport.TestMongo;
import t3.testsupport.Ui;
import t3.utils.connman.MongoConnection2;
import t3.utils.prefs.Preferences;

class AnalysisViewTest {

	static TestMongo mongo;
	static MongoConnection2 conn;
	static Shell shell;
	static CTabFolder folder;

	@BeforeAll
	static void setUp() throws Exception {
		mongo = TestMongo.start();
		// qty is Int32 in three documents and String in one. dim is a Document twice, a String
		// once and absent once. tags holds strings, holds a document, or is absent.
		mongo.client().getDatabase("shop").getCollection("items").insertMany(List.of(
				Document.parse("{_id: 1, name: 'a', qty: 5, tags: ['x', 'y'], dim: {w: 1, h: 2}}"),
				Document.parse("{_id: 2, name: 'b', qty: 'many', tags: [{k: 1}], dim: {w: 3}}"),
				Document.parse("{_id: 3, name: 'c', qty: 7}"),
				Document.parse("{_id: 4, name: 'd', qty: 8, dim: 'none'}")));
		conn = mongo.open();
		shell = new Shell(Display.getDefault());
		folder = new CTabFolder(shell, SWT.NONE);
	}

	@AfterAll
	static void tearDown() {
		shell.dispose();
		conn.close();
		mongo.close();
	}

	@BeforeEach
	void forgetSavedOptions() {
		for (var item : folder.getItems())
			item.dispose();
		// Storing null removes the page's saved state, so nothing a previous test entered is
		// restored.
		Preferences.instance().store().put("state." + AnalysisOptionsPage.class.getName(), null);
	}

	/** Runs with the combo index, limit, query, sort and omit flag; returns path -> "types|count|%". */
	static Map<String, String> run(AnalysisView view, int mode, String limit, String query, String sort, boolean omit) {
		AnalysisOptionsPage page = view.page;
		page.analysisCombo.select(mode);
		// A programmatic select sends no event, so a Selection event is sent by hand to let the
		// page react to the new mode.
		page.analysisCombo.notifyListeners(SWT.Selection, new Event());
		page.limitText.setText(limit);
		page.queryText.setText(query);
		page.sortText.setText(sort);
		page.omitElementsButton.setSelection(omit);
		// Clearing the input first lets the wait below tell this run's result from the previous
		// one.
		view.viewer.setInput(null);
		view.run();
		// The analysis completes asynchronously; a non-null input means the result is in the tree.
		Ui.waitUntil(() -> view.viewer.getInput() != null);
		view.viewer.expandAll();
		Map<String, String> rows = new LinkedHashMap<>();
		collect(view.viewer.getTree().getItems(), "", rows);
		return rows;
	}

	static void collect(TreeItem[] items, String prefix, Map<String, String> rows) {
		for (TreeItem item : items) {
			// Paths join item names with a slash, e.g. shop.items/dim/w.
			String path = prefix + item.getText(0);
			// Columns 1 to 3 are types, count and percentage, joined with | so one string compares
			// a whole row.
			rows.put(path, item.getText(1) + "|" + item.getText(2) + "|" + item.getText(3));
			collect(item.getItems(), path + "/", rows);
		}
	}

	static AnalysisView open() {
		return AnalysisView.open(folder, conn, "shop", "items");
	}

	@Test
	void analyzesMixedDocumentsInEachMode() {
		AnalysisView view = open();
		Map<String, String> all = run(view, 0, "100", "{}", "{}", true);
		// The root row has no type text and counts all 4 documents.
		assertEquals("|4|100.0 %", all.get("shop.items"));
		assertEquals("Int32, String|4|100.0 %", all.get("shop.items/qty"));
		// qty is Int32 in 3 of 4 documents, giving 75.0 %, and String in 1, giving 25.0 %.
		assertEquals("Int32|3|75.0 %", all.get("shop.items/qty/Int32"));
		assertEquals("String|1|25.0 %", all.get("shop.items/qty/String"));
		assertEquals("Document, String|3|75.0 %", all.get("shop.items/dim"));
		// w is in both dim documents, 2 of 4 or 50.0 %, while h comes only from the first.
		assertEquals("Int32|2|50.0 %", all.get("shop.items/dim/w"));
		assertEquals("Array(Document), Array(String)|2|50.0 %", all.get("shop.items/tags"));
		// With omit on, array elements merge into the array's path, so k from tags of document 2
		// shows as tags/k, 1 of 4.
		assertEquals("Int32|1|25.0 %", all.get("shop.items/tags/k"));
		// The keys come in tree order: fields sorted by name, and type rows such as qty/Int32
		// under their field.
		assertEquals(List.of("shop.items", "shop.items/_id", "shop.items/dim", "shop.items/dim/h", "shop.items/dim/w",
				"shop.items/name", "shop.items/qty", "shop.items/qty/Int32", "shop.items/qty/String", "shop.items/tags",
				"shop.items/tags/k"), List.copyOf(all.keySet()));
		// Mode 1 with limit 2 sees the first two documents, whose qty are 5 and 'many', so both
		// types count 2 of 2.
		assertEquals("Int32, String|2|100.0 %", run(view, 1, "2", "{}", "{}", true).get("shop.items/qty"));
		// Mode 2 with limit 1 sees only the last document, whose dim is the string 'none'.
		assertEquals("String|1|100.0 %", run(view, 2, "1", "{}", "{}", true).get("shop.items/dim"));
		// Mode 3 picks 3 documents by chance, so only the total is checked.
		assertEquals("|3|100.0 %", run(view, 3, "3", "{}", "{}", true).get("shop.items"));
	}

	@Test
	void queryFiltersAndFirstLastFollowTheSort() {
		AnalysisView view = open();
		String query = "{name: {$in: ['a', 'c', 'd']}}";
		Map<String, String> all = run(view, 0, "100", query, "{}", true);
		assertEquals("|3|100.0 %", all.get("shop.items"));
		// Without document 2, dim is a Document in document 1 and a String in document 4: 2 of 3,
		// 66.7 %.
		assertEquals("Document, String|2|66.7 %", all.get("shop.items/dim"));
		// tags/k only ever came from document 2, which the query drops.
		assertNull(all.get("shop.items/tags/k"));
		// Sorted by name descending, the first of a, c and d is d, whose dim is a string.
		assertEquals("String|1|100.0 %", run(view, 1, "1", query, "{name: -1}", true).get("shop.items/dim"));
		// The last in that order is a, whose tags are strings.
		assertEquals("Array(String)|1|100.0 %", run(view, 2, "1", query, "{name: -1}", true).get("shop.items/tags"));
	}

	@Test
	void omitOffShowsEachArrayIndex() {
		Map<String, String> rows = run(open(), 0, "100", "{}", "{}", false);
		assertEquals("Array(Document), Array(String)|2|50.0 %", rows.get("shop.items/tags"));
		// With omit off each index gets its own row. Index 0 holds 'x' in document 1 and {k: 1} in
		// document 2; index 1 holds only 'y'.
		assertEquals("Document, String|2|50.0 %", rows.get("shop.items/tags/[0]"));
		assertEquals("Int32|1|25.0 %", rows.get("shop.items/tags/[0]/k"));
		assertEquals("String|1|25.0 %", rows.get("shop.items/tags/[1]"));
		assertNull(rows.get("shop.items/tags/k"));
	}

	@Test
	void invalidInputShowsErrorAndRunsNothing() {
		AnalysisView view = open();
		AnalysisOptionsPage page = view.page;
		page.queryText.setText("{name: }");
		assertTrue(Ui.message("Invalid Query", view::run).contains("Unexpected character"));
		// The cursor is moved to offset 7 of "{name: }", the closing brace where parsing stopped.
		assertEquals(7, page.queryText.getSelection().x);
		page.queryText.setText("{}");
		page.analysisCombo.select(1);
		// Called directly because select sends no event, so the limit field takes mode 1's enabled
		// state.
		page.updateControlStates();
		// Both a non-number and zero must raise the limit error.
		for (String limit : List.of("abc", "0")) {
			page.limitText.setText(limit);
			Ui.message("Invalid Limit", view::run);
		}
		page.analysisCombo.select(3);
		page.updateControlStates();
		// One above the largest limit allowed.
		page.limitText.setText("1000001");
		assertTrue(Ui.message("Invalid Limit", view::run).contains("cannot exceed 1,000,000"));
		// No refused run set a tree input, and the button still reads Run, so no analysis started.
		assertNull(view.viewer.getInput());
		assertEquals("Run", view.runButton.getText());
	}

	@Test
	void pageIsReusedForSameHostAndRestoredFromSavedState() {
		AnalysisView view = open();
		// create hands back the page this view already holds rather than building a second one.
		assertSame(view.page, AnalysisOptionsPage.create(view, view.settings));
		view.page.analysisCombo.select(0);
		view.page.limitText.setText("25");
		view.page.queryText.setText("{qty: 5}");
		view.page.sortText.setText("{name: 1}");
		view.page.omitElementsButton.setSelection(false);
		// Disposing the tab ends this view; the next view opened must show the values set above.
		folder.getItem(0).dispose();
		AnalysisOptionsPage restored = open().page;
		assertNotSame(view.page, restored);
		assertEquals(0, restored.analysisCombo.getSelectionIndex());
		// Mode 0 keeps the limit field disabled, although its text is restored.
		assertFalse(restored.limitText.getEnabled());
		assertEquals("25", restored.limitText.getText());
		assertEquals("{qty: 5}", restored.queryText.getText());
		assertEquals("{name: 1}", restored.sortText.getText());
		assertFalse(restored.omitElementsButton.getSelection());
	}

	@Test
	void randomOfferedOnlyFromServer32() {
		AnalysisOptionsPage page = open().page;
		assertEquals(4, page.analysisCombo.getItemCount());
		// The default server offers four modes, preselects mode 3 and disables sort.
		assertEquals(3, page.analysisCombo.getSelectionIndex());
		assertFalse(page.sortText.getEnabled());
		try (TestMongo old = TestMongo.start("3.0.0"); MongoConnection2 oldConn = old.open()) {
			page = AnalysisView.open(folder, oldConn, "shop", "items").page;
			// The 3.0.0 server gets one mode fewer, preselects mode 1 and enables sort.
			assertEquals(3, page.analysisCombo.getItemCount());
			assertEquals(1, page.analysisCombo.getSelectionIndex());
			assertTrue(page.sortText.getEnabled());
		}
	}
}
