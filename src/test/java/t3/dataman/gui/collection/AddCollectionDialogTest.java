/*
 * Runs the Add Collection dialog end to end against a MongoDB server, version 7.0.0, that
 * TestMongo starts once for the class, and reads the created collections' options back with
 * listCollections. Each test queues a driver with Ui.onShell, which fills the dialog by widget
 * index once it opens. It then calls CollectionCreator.addCollection, which returns the created
 * name or null when nothing was created. Collections persist in database shop across tests, so
 * each test uses its own names. The widget indices follow the dialog's layout, so reordering its
 * fields breaks these drivers.
 */
package t3.dataman.gui.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testsupport.Ui.button;
import static t3.testsupport.Ui.click;
import static t3.testsupport.Ui.find;
import static t3.testsupport.Ui.message;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.testsupport.TestMongo;
import t3.testsupport.Ui;
import t3.utils.connman.MongoConnection2;
import t3.utils.editor.widgets.CodeEditor;

class AddCollectionDialogTest {
	static final String DB = "shop";
	static Display display;
	static TestMongo mongo;
	static MongoConnection2 conn;
	static Shell shell;

	@BeforeAll
	static void start() {
		display = Display.getDefault();
		shell = new Shell(display);
		mongo = TestMongo.start("7.0.0");
		conn = mongo.open();
	}

	@AfterAll
	static void stop() {
		shell.dispose();
		conn.close();
		mongo.close();
	}

	/** Runs Add Collection as the navigator does, filling the dialog with the driver. */
	static String add(Consumer<Shell> driver) {
		// The driver is registered before addCollection because the dialog opens inside that call;
		// the driver runs when the shell titled "Add New Collection" appears.
		Ui.onShell("Add New Collection", driver);
		return CollectionCreator.addCollection(shell, conn, DB);
	}

	static Document options(String name) {
		// Scans listCollections for the name and returns its options subdocument; the
		// AssertionError means the dialog did not create the collection.
		for (Document c : conn.getDatabase(DB).listCollections()) if (c.get("name").equals(name)) return c.get("options", Document.class);
		throw new AssertionError(name + " was not created");
	}

	static void name(Shell s, String name) {
		// Text 0 of the dialog is the collection name field.
		find(s, Text.class).get(0).setText(name);
	}

	@Test
	void createsWithStorageEngineValidatorAndCollation() {
		assertEquals("orders", add(s -> {
			name(s, "orders");
			List<CodeEditor> editors = find(s, CodeEditor.class);
			// Editor 0 takes the storage engine options and editor 1 takes the validator, both
			// written as relaxed JSON with unquoted keys.
			editors.get(0).setText("{wiredTiger: {configString: 'block_compressor=zlib'}}");
			editors.get(1).setText("{qty: {$gte: 0}}");
			List<Combo> combos = find(s, Combo.class);
			// Combo 0 is left alone; combos 1 to 4 set the validation level, validation action,
			// collation locale and, by selecting item 1, a strength that the server reports back
			// as 2.
			combos.get(1).setText("moderate");
			combos.get(2).setText("warn");
			combos.get(3).setText("fr");
			combos.get(4).select(1);
			click(button(s, "Create"));
		}));
		Document o = options("orders");
		assertEquals("block_compressor=zlib", o.getEmbedded(List.of("storageEngine", "wiredTiger", "configString"), String.class));
		assertEquals(new Document("qty", new Document("$gte", 0)), o.get("validator"));
		assertEquals("moderate", o.get("validationLevel"));
		assertEquals("warn", o.get("validationAction"));
		assertEquals("fr", o.getEmbedded(List.of("collation", "locale"), String.class));
		assertEquals(2, o.getEmbedded(List.of("collation", "strength"), Integer.class));
	}

	@Test
	void createsTimeSeriesAndClustered() {
		add(s -> {
			name(s, "metrics");
			// Choosing the time-series option brings Text fields 3 to 5 into use: time field, meta
			// field and expiry in seconds.
			click(button(s, "Create Time Series collection"));
			List<Text> texts = find(s, Text.class);
			texts.get(3).setText("ts");
			texts.get(4).setText("sensor");
			texts.get(5).setText("3600");
			click(button(s, "Create"));
		});
		Document o = options("metrics");
		// Granularity was never set, yet it reads back as "seconds", the server's default for
		// time-series collections.
		assertEquals(new Document("timeField", "ts").append("metaField", "sensor").append("granularity", "seconds"), o.get("timeseries"));
		// The server may return expireAfterSeconds as an int or a long, so it is compared through
		// Number.
		assertEquals(3600L, ((Number) o.get("expireAfterSeconds")).longValue());
		add(s -> {
			name(s, "events");
			click(button(s, "Create clustered collection"));
			// Text 6 holds the clustered index name; the key {_id: 1} and unique: true are what
			// the server requires for a clustered collection.
			find(s, Text.class).get(6).setText("byId");
			click(button(s, "Create"));
		});
		assertEquals(new Document("key", new Document("_id", 1)).append("unique", true).append("name", "byId"),
				options("events").get("clusteredIndex"));
	}

	@Test
	void showsTheServersErrorForCapped() {
		// message captures the text of the "Add Collection" box shown while the runnable runs, and
		// addCollection returns null because the create failed.
		String shown = message("Add Collection", () -> assertNull(add(s -> {
			name(s, "log");
			click(button(s, "Create capped collection"));
			// Text 1 is the capped size field; the assertion expects the server's error about
			// capped collections to appear in the box.
			find(s, Text.class).get(1).setText("4096");
			click(button(s, "Create"));
		})));
		assertTrue(shown.contains("could not be created") && shown.contains("capped collections"), shown);
	}

	@Test
	void rejectsMistakesAndValidatesJson() {
		// Created directly on the server so that the dialog's duplicate-name check has something
		// to find.
		conn.getDatabase(DB).createCollection("taken");
		// Arrays let the driver lambda store results that the assertions read after the dialog has
		// closed.
		String[] msgs = new String[8];
		int[] caret = new int[1];
		assertNull(add(s -> {
			Text nameText = find(s, Text.class).get(0);
			// With an empty name, Create shows a message and keeps the dialog open, as do the
			// later failing attempts.
			msgs[0] = message("Add Collection", () -> click(button(s, "Create")));
			nameText.setText("a$b");
			msgs[1] = message("Add Collection", () -> click(button(s, "Create")));
			nameText.setText("taken");
			msgs[2] = message("Add Collection", () -> click(button(s, "Create")));
			nameText.setText("fresh");
			click(button(s, "Create capped collection"));
			find(s, Text.class).get(1).setText("12kb");
			// "12kb" is not accepted as a size and raises a box titled "Maximum Size".
			msgs[3] = message("Maximum Size", () -> click(button(s, "Create")));
			click(button(s, "Create default collection"));
			CodeEditor validator = find(s, CodeEditor.class).get(1);
			validator.setText("{\n  qty: {$gte: }\n}");
			msgs[4] = message("JSON Validation", () -> click(button(s, "Create")));
			caret[0] = find(validator, StyledText.class).get(0).getCaretOffset();
			// Selecting tab 2 reaches the Validate JSON button, which checks the validator text
			// and reports the result in a box.
			find(s, CTabFolder.class).get(0).setSelection(2);
			msgs[5] = message("JSON Validation", () -> click(button(s, "Validate JSON")));
			validator.setText("{qty: {$gte: 0}}");
			msgs[6] = message("JSON Validation", () -> click(button(s, "Validate JSON")));
			// Cancel closes the dialog, so addCollection returns null.
			click(button(s, "Cancel"));
		}));
		assertTrue(msgs[0].contains("Please enter a collection name"), msgs[0]);
		assertTrue(msgs[1].contains("'$'"), msgs[1]);
		assertTrue(msgs[2].contains("already exists"), msgs[2]);
		assertTrue(msgs[3].contains("Please enter a valid size."), msgs[3]);
		assertTrue(msgs[4].contains("Validator contains invalid JSON") && msgs[4].contains("at line 2, col 15"), msgs[4]);
		assertEquals(16, caret[0]);
		assertTrue(msgs[5].contains("invalid JSON"), msgs[5]);
		assertTrue(msgs[6].contains("Validator document contains valid JSON"), msgs[6]);
	}
}
