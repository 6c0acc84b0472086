/*
 * Checks one JSON object with a hand-written scanner so that shape errors carry an exact offset,
 * then builds the real value with BsonDocument.parse. text, pos and strict hold the state of the
 * current call and are shared by every helper. An instance therefore serves one parse at a time.
 * The strict flag changes only the scan; the final parse is the same either way.
 */
package t3.utils.convert.json.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonDocument;

import t3.utils.document.JsonDocument;
import t3.utils.errors.InvalidJsonException;

/**
 * Parses one JSON object. Not strict: mongo-shell syntax too (unquoted keys, single quotes, ObjectId(), ISODate(),
 * NumberLong(), /re/flags, new Date()). Syntax errors report the offset where they occur.
 */
public class JsonDocumentParser {
	/**
	 * Recovers an offset from driver error messages containing "Position: N"; when none is found,
	 * the offset is 0.
	 */
	private static final Pattern POSITION = Pattern.compile("Position: (\\d+)");
	/**
	 * Bare words allowed when not strict.
	 */
	private static final String WORDS = "true|false|null|undefined|NaN|Infinity|MinKey|MaxKey";
	private String text;
	private int pos;
	private boolean strict;

	public JsonDocument parse(String text, boolean strict) throws InvalidJsonException {
		this.text = text == null ? "" : text;
		this.pos = 0;
		this.strict = strict;
		skip();
		// A null, empty or whitespace-only text gets the "Empty JSON text" message.
		if (peek() != '{') throw error(end() ? "Empty JSON text, a document is expected" : "A document starting with '{' is expected");
		value();
		skip();
		if (!end()) throw error("Unexpected text after the end of the document");
		try {
			// The scan only checks structure. The values themselves come from the driver's parser,
			// and its errors are mapped to InvalidJsonException here.
			return new JsonDocument(BsonDocument.parse(this.text));
		} catch (RuntimeException e) {
			Matcher m = POSITION.matcher(String.valueOf(e.getMessage()));
			throw new InvalidJsonException(e.getMessage(), this.text, m.find() ? Integer.parseInt(m.group(1)) : 0);
		}
	}

	private InvalidJsonException error(String message) {
		return new InvalidJsonException(message, text, pos);
	}

	private boolean end() {
		return pos >= text.length();
	}

	private char peek() {
		// At the end this returns '\0', which matches no token and is not whitespace, so callers
		// compare without bounds checks.
		return end() ? '\0' : text.charAt(pos);
	}

	private void skip() {
		while (Character.isWhitespace(peek())) pos++;
	}

	private void expect(char c, String what) throws InvalidJsonException {
		skip();
		if (peek() != c) throw error((end() ? "Unexpected end of JSON, expected " : "Expected ") + what);
		pos++;
	}

	private boolean quote(char c) {
		return c == '"' || (c == '\'' && !strict);
	}

	private void value() throws InvalidJsonException {
		skip();
		char c = peek();
		// start is kept so that an unterminated string or a bad word is reported at its first
		// character.
		int start = pos;
		if (end()) {
			throw error("Unexpected end of JSON, expected a value");
		} else if (c == '{' || c == '[') {
			pos++;
			list(c == '{' ? '}' : ']', c == '{');
		} else if (quote(c) || (c == '/' && !strict)) {
			while (++pos < text.length() && peek() != c && peek() != '\n') if (peek() == '\\') pos++;
			// The closing character was not found before a newline or the end; a backslash skips
			// the character after it, so 'a\'b' scans as one string.
			if (peek() != c) {
				pos = start;
				throw error(c == '/' ? "Unterminated regular expression" : "Unterminated string");
			}
			pos++;
			// Regex flags are letters after the closing slash, for example /ab/i.
			if (c == '/') while (Character.isLetter(peek())) pos++;
		} else if (c == '-' || Character.isDigit(c)) {
			// Only the number's shape is checked here, for example "-1.5e3" or ".5". The following
			// loop then skips its characters.
			if (!text.substring(pos).matches("(?s)-?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?\\b.*")) throw error("Invalid number");
			while (pos < text.length() && "+-.eE".indexOf(peek()) >= 0 || Character.isDigit(peek())) pos++;
		} else if (Character.isJavaIdentifierStart(c)) {
			String word = word();
			// "new Date()" drops the "new", and start moves so that errors point at the word after
			// it.
			if (word.equals("new") && !strict) {
				skip();
				start = pos;
				word = word();
			}
			skip();
			// Function-style literals such as ObjectId("...") scan each comma-separated argument
			// as a value. An empty word, as in "new (", never counts as a call.
			if (peek() == '(' && !strict && !word.isEmpty()) {
				pos++;
				skip();
				if (peek() != ')') {
					// Steps back one character, because the loop's pos++ must land on the first
					// argument; later passes use it to step over the ','.
					pos--;
					do {
						pos++;
						value();
						skip();
					} while (peek() == ',');
				}
				expect(')', "')' to close " + word + "(");
			} else if (!word.matches(strict ? "true|false|null" : WORDS)) {
				pos = start;
				throw error("Unexpected word '" + word + "'");
			}
		} else {
			throw error("Unexpected character '" + c + "'");
		}
	}

	/** Members of an object or elements of an array, after the opening bracket. */
	private void list(char close, boolean object) throws InvalidJsonException {
		skip();
		// Handles an empty {} or [].
		if (peek() == close) {
			pos++;
			return;
		}
		while (true) {
			if (object) {
				skip();
				// Unquoted keys may hold digits, '$' and dots, so {$gt: 5} and {a.b: 1} pass when
				// not strict.
				if (quote(peek())) {
					value();
				} else if (!strict && (Character.isJavaIdentifierPart(peek()))) {
					while (Character.isJavaIdentifierPart(peek()) || peek() == '.') pos++;
				} else {
					throw error((end() ? "Unexpected end of JSON, expected " : "Expected ") + "a field name");
				}
				expect(':', "':' after the field name");
			}
			value();
			skip();
			if (peek() != ',' && peek() != close) throw error((end() ? "Unexpected end of JSON, expected '" : "Expected ',' or '") + close + "'");
			// Consumes the ',' or the closing bracket. A trailing comma fails on the next pass,
			// because a field name or a value is then expected.
			if (text.charAt(pos++) == close) return;
		}
	}

	/**
	 * Reads identifier characters from pos; the result is empty when the first one isn't one.
	 */
	private String word() {
		int start = pos;
		while (!end() && Character.isJavaIdentifierPart(peek())) pos++;
		return text.substring(start, pos);
	}
}
