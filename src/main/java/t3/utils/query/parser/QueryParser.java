package t3.utils.query.parser;

import t3.utils.convert.json.parser.JsonDocumentParser;
import t3.utils.document.JsonDocument;
import t3.utils.errors.InvalidJsonException;
import t3.utils.errors.QueryParseException;

/** Parses a query, sort or projection text; blank text means none and parses as {}. */
public class QueryParser {
	public JsonDocument parse(String text, boolean strict) throws QueryParseException {
		try {
			// Null and whitespace-only text parse as an empty document.
			return new JsonDocumentParser().parse(text == null || text.isBlank() ? "{}" : text, strict);
		} catch (InvalidJsonException e) {
			// Callers see only QueryParseException, with the JSON error as its cause.
			throw new QueryParseException(e);
		}
	}
}
