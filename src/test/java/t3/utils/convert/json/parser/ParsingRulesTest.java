/*
 * Checks the rules the import and export jobs rest on. These are where the JSON and query parsers
 * report syntax errors, which collection names are refused, and how server version strings parse
 * and compare. A JSON error position is a one-based line and column plus a zero-based character
 * offset. One test starts its own server to check name clashes and the namespace length limit.
 */
package t3.utils.convert.json.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.testsupport.TestMongo;
import t3.utils.NameValidator;
import t3.utils.connman.MongoConnection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.convert.DocumentConverter;
import t3.utils.errors.InvalidJsonException;
import t3.utils.errors.QueryParseException;
import t3.utils.query.parser.QueryParser;

/** The rules the jobs rest on: JSON/query error positions, collection names, server versions. */
class ParsingRulesTest {
	/**
	 * Parses the text and expects an InvalidJsonException. Strict mode applies JSON rules;
	 * non-strict mode also accepts shell syntax.
	 */
	static InvalidJsonException error(String text, boolean strict) {
		return assertThrows(InvalidJsonException.class, () -> new JsonDocumentParser().parse(text, strict));
	}

	/**
	 * Shell syntax here means unquoted or single-quoted names and ObjectId(...) and
	 * NumberLong(...). NumberLong becomes a Long, 1 stays an Integer and 2.5 a Double.
	 */
	@Test
	void jsonParserAcceptsShellSyntaxAndReportsWhere() throws Exception {
		Document d = DocumentConverter.toDocument(new JsonDocumentParser().parse(
				"{_id: ObjectId('5f1d7a1e2b3c4d5e6f708192'), n: NumberLong(5), 'q': {$in: [1, 2.5]}}", false));
		assertEquals(new ObjectId("5f1d7a1e2b3c4d5e6f708192"), d.get("_id"));
		assertEquals(5L, d.get("n"));
		assertEquals(List.of(1, 2.5), d.get("q", Document.class).get("$in"));

		InvalidJsonException e = error("{a: 1,\n b: [1, 2}", false);
		assertEquals(List.of(2, 10, 16), List.of(e.getLine(), e.getColumn(), e.getOffset()));
		// Empty input fails at offset 0 and is not taken as an empty document.
		assertEquals(0, error("", false).getOffset());
		// The error points to the opening quote at offset 3, column 4, not to the end of the text
		// where the string runs out.
		InvalidJsonException open = error("{a:'x}", false);
		assertEquals(List.of(4, 3), List.of(open.getColumn(), open.getOffset()), "the unterminated string starts there");
		// The extra '}' at offset 6 is reported, so text after a complete document is an error.
		assertEquals(6, error("{a: 1}}", false).getOffset());
		// The same document that passes in non-strict mode fails in strict mode at offset 1, on
		// the unquoted name a.
		assertEquals(1, error("{a: 1}", true).getOffset(), "strict JSON wants quoted names");
	}

	@Test
	void queryParserTakesBlankAsNoneAndKeepsThePosition() throws Exception {
		// Blank or whitespace-only query text gives an empty query and not an error.
		assertTrue(new QueryParser().parse("  ", false).keySet().isEmpty());
		QueryParseException e = assertThrows(QueryParseException.class, () -> new QueryParser().parse("{age: {$gt: }}", false));
		// The position is the zero-based offset 12 of the '}' found where the $gt value should be.
		assertEquals(12, e.getPosition());
	}

	@Test
	void collectionNameRules() {
		// A dot inside the name is allowed, so the validator returns no messages.
		assertTrue(NameValidator.validateCollectionName("orders.2024").isEmpty());
		// Each bad name gives exactly one message: empty, containing '$' or a NUL, or a
		// system-prefixed name.
		for (String bad : new String[] { "", "a$b", "a\0b", "system.users" }) {
			assertEquals(1, NameValidator.validateCollectionName(bad).size(), bad);
		}
		// checkCollectionName also asks the server, so this part needs a live connection to a
		// database that holds one collection.
		try (TestMongo mongo = TestMongo.start(); MongoConnection2 c = mongo.open()) {
			c.getDatabase("db").createCollection("taken");
			assertEquals(Optional.empty(), NameValidator.checkCollectionName(c, "db", "free"));
			assertTrue(NameValidator.checkCollectionName(c, "db", "taken").orElseThrow().contains("already exists"));
			// "db" + "." + 253 characters makes a 256-byte namespace, one byte over the 255-byte
			// limit in the message.
			assertTrue(NameValidator.checkCollectionName(c, "db", "x".repeat(253)).orElseThrow().contains("255 bytes"));
		}
	}

	@Test
	void serverVersionComparisons() {
		// A pre-release suffix such as -rc1 is dropped, leaving 4.4.0.
		assertEquals(ServerVersion.of(4, 4, 0), ServerVersion.parse("4.4.0-rc1"));
		// A missing patch number is filled in as 0 and printed as well.
		assertEquals("7.0.0", ServerVersion.parse("7.0").toString());
		assertTrue(ServerVersion.parse("5.0.6").isAtLeast(ServerVersion.of(5, 0, 6)));
		assertTrue(ServerVersion.parse("5.0.10").isAtLeast(ServerVersion.of(5, 0, 6)), "numeric, not text order");
		// The two-part 9.9 is compared as 9.9.0, and major 10 beats 9 as a number.
		assertTrue(ServerVersion.parse("10.0.0").compareTo(ServerVersion.of(9, 9)) > 0);
		assertTrue(!ServerVersion.parse("5.2.1").isAtLeast(ServerVersion.of(5, 3)));
	}
}
