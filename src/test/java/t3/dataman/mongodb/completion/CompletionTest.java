/*
 * Checks script completion for the MongoDB editors in three forms. EngineCompletionProcessor
 * builds proposals from a CompletionEngine and connection settings for database shop.
 * WaitCursorCompletionProcessor wraps it for a TextViewer. AggregationCompletionProcessor derives
 * fields from a pipeline's earlier stages. The server is started once and seeded with shop.orders
 * and crm.people so that collection, database and field names can be proposed. apply inserts a
 * chosen proposal into a temporary TextViewer to get the resulting text.
 */
package t3.dataman.mongodb.completion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.aggregation.stages.AggregationStage;
import t3.testsupport.TestMongo;
import t3.utils.connman.MongoConnection2;
import t3.utils.scripting.completion.engine.CompletionContext;
import t3.utils.scripting.completion.engine.CompletionElement;
import t3.utils.scripting.completion.engine.CompletionEngine;
import t3.utils.scripting.completion.engine.ConnectionSettings;

class CompletionTest {
	static TestMongo mongo;
	static MongoConnection2 conn;
	static Display display;

	@BeforeAll
	static void setUp() {
		display = Display.getDefault();
		mongo = TestMongo.start();
		// The nested address subdocument makes the dotted field name address.city available for
		// proposals.
		mongo.client().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("a", 1).append("b", 2).append("address", new Document("city", "Oslo")),
				new Document("name", "ink").append("a", 3).append("b", 4).append("status", "A")));
		// A second database, so that getSiblingDB(" proposes both crm and shop.
		mongo.client().getDatabase("crm").getCollection("people").insertOne(new Document("x", 1));
		conn = mongo.open();
	}

	@AfterAll
	static void tearDown() {
		conn.close();
		mongo.close();
	}

	static EngineCompletionProcessor processor(MongoConnection2 c) {
		// Completion always targets database shop; processor(null) builds settings with no
		// connection, as the last test uses.
		return new EngineCompletionProcessor(new ConnectionSettings(c, "shop"), new CompletionEngine());
	}

	static List<String> names(ICompletionProposal[] ps) {
		return Arrays.stream(ps).map(ICompletionProposal::getDisplayString).collect(Collectors.toList());
	}

	/** Applies the proposal shown as {@code shown} to {@code text} (caret at '|' or the end), with or without the toggle modifier. */
	static String apply(ICompletionProposal[] ps, String caretText, String shown, int stateMask) {
		// The '|' marks the caret and is removed from the text; without it the caret is at the
		// end. For "db.orders.fi|nd()", the text becomes "db.orders.find()" with the caret at 12.
		String text = caretText.replace("|", "");
		CompletionProposalItem item = (CompletionProposalItem) Arrays.stream(ps).filter(p -> p.getDisplayString().equals(shown)).findFirst().orElseThrow();
		TextViewer viewer = new TextViewer(new Shell(display), SWT.NONE);
		viewer.setDocument(new org.eclipse.jface.text.Document(text));
		item.apply(viewer, '\0', stateMask, caretText.indexOf('|') < 0 ? text.length() : caretText.indexOf('|'));
		String result = viewer.getDocument().get();
		// Disposes the temporary shell so that each call leaves no window behind.
		viewer.getControl().getShell().dispose();
		return result;
	}

	@Test
	void shellMethodsNamesAndFieldsAreRankedWithOffsets() {
		EngineCompletionProcessor p = processor(conn);
		// computeProposals takes the text, the offset where the editable part starts and the caret
		// offset; here all of "db." is editable and the caret is after the dot.
		ICompletionProposal[] ps = p.computeProposals("db.", 0, 3);
		assertEquals("orders", names(ps).get(0)); // collections before methods
		assertTrue(names(ps).contains("getSiblingDB(name)"));
		// Inserting a method writes its name with empty parentheses, not the parameter names shown
		// in the list.
		assertEquals("db.getCollection()", apply(ps, "db.", "getCollection(name)", 0));

		String q = "db.getCollection(\"orders\").find({na";
		ps = p.computeProposals(q, 0, q.length());
		assertEquals(List.of("name"), names(ps)); // prefix "na" keeps only the field
		assertEquals("db.getCollection(\"orders\").find({name", apply(ps, q, "name", 0));
		// The typed "m" after the prefix is replaced as well, so the result holds a single "name"
		// and no stray "m".
		assertEquals("db.getCollection(\"orders\").find({name", apply(ps, q + "m", "name", 0)); // "m" typed while the popup was open
		q = "db.orders.find({add";
		// A nested field is proposed by its dotted path and, because it contains a dot, is
		// inserted in double quotes.
		assertEquals("db.orders.find({\"address.city\"", apply(p.computeProposals(q, 0, q.length()), q, "address.city", 0));

		// Only text from offset 7 onward is completed, after "x = 1;\n"; the caret at 10 follows
		// "{ $".
		ps = p.computeProposals("x = 1;\n{ $", 7, 10); // the editor part starts at offset 7
		assertEquals("$and", names(ps).get(0));
		// The "$" is replaced by "$or", and the text before the editor part is kept.
		assertEquals("x = 1;\n{ $or", apply(ps, "x = 1;\n{ $", "$or", 0));

		q = "db.getSiblingDB(\"";
		assertTrue(names(p.computeProposals(q, 0, q.length())).containsAll(List.of("crm", "shop")));
	}

	@Test
	void waitCursorProcessorReturnsProposalsToTextViewer() {
		Shell shell = new Shell(display);
		TextViewer viewer = new TextViewer(shell, SWT.NONE);
		viewer.setDocument(new org.eclipse.jface.text.Document("db.orders.fi"));
		shell.open();
		viewer.getTextWidget().setFocus();
		// Offset 12 is the end of "db.orders.fi", so the prefix is "fi".
		viewer.getTextWidget().setCaretOffset(12);
		// Draining pending events lets the shell open and take focus before completion runs.
		while (display.readAndDispatch()) {
		}
		WaitCursorCompletionProcessor wcp = new WaitCursorCompletionProcessor(processor(conn), true);
		ICompletionProposal[] ps = wcp.computeCompletionProposals(viewer, 12);
		assertEquals(List.of("find(query, projection)", "findOne(query, projection)", "findOneAndDelete(filter)"), names(ps).subList(0, 3));
		ps[0].apply(viewer.getDocument());
		assertEquals("db.orders.find()", viewer.getDocument().get());
		// "db.orders.find(" is 15 characters long, so a selection x of 15 places the caret between
		// the parentheses.
		assertEquals(15, ps[0].getSelection(viewer.getDocument()).x); // caret inside the parentheses
		shell.dispose();
	}

	static AggregationCompletionProcessor stages(AggregationStage... st) {
		// The supplier returns the index of the last stage together with all stages, so the caret
		// is in the last stage and the stages before it shape the fields.
		return new AggregationCompletionProcessor(new ConnectionSettings(conn, "shop"), () -> "shop", () -> "orders",
				() -> new Pair<>(st.length - 1, List.of(st)));
	}

	@Test
	void aggregationStageSeesOutputOfEnabledEarlierStages() {
		AggregationStage add = new AggregationStage("$addFields", "{total: {$add: [\"$a\", \"$b\"]}}", true);
		AggregationStage match = new AggregationStage("$match", "{}", true);
		// $addFields adds total and $project keeps only total and _id, so the final $match is
		// offered _id and total, then query operators.
		List<String> fields = names(stages(add, new AggregationStage("$project", "{total: 1}", true), match).computeProposals("{ ", 0, 2));
		assertEquals(List.of("_id", "total"), fields.subList(0, 2));
		assertEquals("$and", fields.get(2)); // then query operators

		// With $project disabled it is skipped, so the match sees the original fields as well as
		// total.
		fields = names(stages(add, new AggregationStage("$project", "{total: 1}", false), match).computeProposals("{ ", 0, 2));
		assertTrue(fields.containsAll(List.of("a", "address.city", "name", "total")), fields.toString());

		// Offset 11 is the end of "{ _id: \"$to"; inside a "$" string in $group, field paths are
		// proposed, and the prefix "$to" leaves only "$total".
		ICompletionProposal[] ps = stages(add, new AggregationStage("$group", "", true)).computeProposals("{ _id: \"$to", 0, 11);
		assertEquals(List.of("$total"), names(ps));
		assertEquals("{ _id: \"$total", apply(ps, "{ _id: \"$to", "$total", 0));
	}

	@Test
	void noConnectionOrUnknownCollectionStillGivesOperatorsAndMethods() {
		// With null settings there is no connection, but methods and operators are still proposed.
		EngineCompletionProcessor p = new EngineCompletionProcessor(null, new CompletionEngine());
		assertTrue(names(p.computeProposals("db.", 0, 3)).contains("getCollection(name)"));
		// Offset 12 is the end of "db.c.find({$", so operators starting with "$" are proposed.
		assertTrue(names(p.computeProposals("db.c.find({$", 0, 12)).contains("$or"));
		String q = "db.getCollection(\"nope\").find({ ";
		// A collection that does not exist gives only operators, starting with $and.
		List<String> ns = names(processor(conn).computeProposals(q, 0, q.length()));
		assertEquals("$and", ns.get(0));
		assertTrue(ns.stream().allMatch(n -> n.startsWith("$")));
		// Inside a line comment, no proposals are offered at all.
		assertEquals(0, p.computeProposals("// db.", 0, 6).length); // in a comment
	}

	@Test
	void matchingDuplicatesRankAndOverwrite() {
		// "fOA" matches findOneAndUpdate through the uppercase humps F, O and A, and an empty
		// prefix matches any name.
		assertTrue(CompletionProposalBuilder.matches("fOA", "findOneAndUpdate"));
		assertTrue(CompletionProposalBuilder.matches("", "x"));
		assertFalse(CompletionProposalBuilder.matches("fd", "find")); // 'd' neither uppercase nor next to 'f'

		// Two vars and one field-key share the name a, which exercises duplicate removal by name
		// and type.
		CompletionElement a = new CompletionElement("a", "var", "a", 0, 0, null, null);
		CompletionElement b = new CompletionElement("b", "var", "b", 0, 0, null, null);
		CompletionElement key = new CompletionElement("a", "field-key", "a", 0, 0, null, null);
		EngineCompletionProcessor p = processor(null);
		// only a repeat of the type last seen for a name is dropped
		List<CompletionProposalItem> items = p.createProposals(new CompletionContext("", 0, "", List.of(a, a, key, a, b), false), 0, 0, false);
		assertEquals(List.of("a", "a", "a", "b"), items.stream().map(CompletionProposalItem::getDisplayString).collect(Collectors.toList()));
		items.sort(CompletionProposalBuilder.proposalComparator());
		// After sorting, the field-key item has rank 1 and comes first, while the var at index 3
		// reports rank 8.
		assertEquals(1, items.get(0).getRank()); // field-key first, unranked types last
		assertEquals(8, items.get(3).getRank());

		String q = "db.orders.fi|nd()";
		ICompletionProposal[] ps = p.computeProposals(q.replace("|", ""), 0, q.indexOf('|'));
		// With SWT.MOD1, the characters after the caret, "nd", are overwritten as well, so the
		// result keeps a single pair of parentheses.
		assertEquals("db.orders.findOne()", apply(ps, q, "findOne(query, projection)", SWT.MOD1));
		IDocument d = new org.eclipse.jface.text.Document("db.orders.fin");
		// validate keeps the proposal while the typed text still matches: "fin" still fits find,
		// but "fix" does not.
		assertTrue(((CompletionProposalItem) ps[0]).validate(d, d.getLength(), null));
		d.set("db.orders.fix");
		assertFalse(((CompletionProposalItem) ps[0]).validate(d, d.getLength(), null));

		// dispose is called twice and invalidateContext after it, so this order must not throw.
		p.dispose();
		p.dispose();
		p.invalidateContext();
	}
}
