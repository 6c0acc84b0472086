/*
 * Turns a script and a cursor offset into a CompletionContext. tokenize splits the code,
 * createContext finds the token at the cursor and the one before it, and elements pairs the
 * brackets, then derives a Scope for each bracket still open at the cursor, from the outermost
 * inward. Proposals are then chosen by what precedes the cursor. receiver and callee resolve
 * chains such as db.getSiblingDB("x").c by walking back through the tokens. Database, collection
 * and field look-ups share one timed cache, which setConnection clears; subclasses can refine
 * pipeline elements through stageScope.
 */
package t3.utils.scripting.completion.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.MongoConnection2;
import t3.utils.connman.elements.ConnectionElement;

/**
 * Completion for mongo shell scripts. A tolerant scan of the code finds the token at the cursor and
 * the brackets around it; from these it proposes shell methods, database, collection and field names
 * and query, update and aggregation operators. Names come from the connection tree or the live
 * connection, field names from sample documents, all kept in a short cache. Runs off the UI thread.
 */
public class CompletionEngine {
	/** What the keys (of an object) or the elements (of an array) at a bracket are. */
	protected enum Mode {
		/**
		 * QUERY holds filter keys, COND the operators on one field, STAGE a pipeline element,
		 * GROUP a $group body, ACCUM an accumulator, EXPR an expression, FIELDS field lists and
		 * UPDATE an update document; keys() picks proposals from these.
		 */
		NONE, QUERY, COND, STAGE, FIELDS, EXPR, GROUP, ACCUM, UPDATE
	}

	/** A bracket's contents: their mode, the collection they are about and the pipeline before them. */
	protected record Scope(Mode mode, String db, String coll, List<Document> pipeline, boolean agg) {
		Scope with(Mode m) {
			return new Scope(m, db, coll, pipeline, agg);
		}
	}

	/** A receiver of a member access: 'D' database, 'C' collection, 'R' cursor. */
	private record Recv(char kind, String db, String coll) {
	}

	/** kind: 'I' name, 'S' closed string, 'U' unclosed string, 'N' number, else the punctuation char. */
	private record Tok(char kind, int start, int end, String text) {
	}

	/**
	 * Cached look-ups older than 30 s are reloaded by cached and dropped by invalidate.
	 */
	private static final long CACHE_MS = 30_000;
	/**
	 * Opening and closing brackets share an index, so '(' at 0 pairs with ')' at 0.
	 */
	private static final String OPEN = "([{", CLOSE = ")]}";
	/**
	 * Each entry is one word with no spaces: methods() splits on spaces, takes the name before '('
	 * and shows the commas followed by a space.
	 */
	private static final String DB_METHODS = "getCollection(name) getSiblingDB(name) getCollectionNames() getCollectionInfos(filter) createCollection(name,options) createView(name,source,pipeline) dropDatabase() runCommand(command) adminCommand(command) aggregate(pipeline) stats() version() serverStatus() getName()";
	private static final String COLL_METHODS = "find(query,projection) findOne(query,projection) insertOne(document) insertMany(documents) updateOne(filter,update) updateMany(filter,update) replaceOne(filter,replacement) deleteOne(filter) deleteMany(filter) aggregate(pipeline) countDocuments(query) estimatedDocumentCount() distinct(field,query) createIndex(keys,options) getIndexes() dropIndex(index) drop() findOneAndUpdate(filter,update) findOneAndReplace(filter,replacement) findOneAndDelete(filter) bulkWrite(operations) renameCollection(name) stats() watch(pipeline)";
	private static final String CURSOR_METHODS = "sort(sort) limit(n) skip(n) count() toArray() forEach(fn) map(fn) hasNext() next() pretty() projection(projection) batchSize(n) explain(verbosity) itcount() collation(collation) hint(index) maxTimeMS(ms)";
	private static final String GLOBAL_FUNCTIONS = "ObjectId(id) ISODate(date) NumberLong(n) NumberInt(n) NumberDecimal(n) UUID(hex) print(value) printjson(value)";
	private static final String[] SHELL_HELPERS = {"use", "show dbs", "show collections", "it", "help"};
	private static final String KEYWORDS = "var let const function return if else for while new true false null typeof";
	private static final String TOP_QUERY = "$and $or $nor $expr $text $where $jsonSchema $comment";
	private static final String COND = "$eq $ne $gt $gte $lt $lte $in $nin $not $exists $type $regex $options $elemMatch $size $all $mod";
	private static final String STAGES = "$match $project $addFields $set $unset $group $sort $limit $skip $unwind $lookup $count $facet $bucket $sortByCount $replaceRoot $sample $out $merge $graphLookup $unionWith";
	private static final String ACCUMS = "$sum $avg $min $max $first $last $push $addToSet $count";
	private static final String EXPRS = "$concat $substr $toLower $toUpper $add $subtract $multiply $divide $cond $ifNull $size $arrayElemAt $filter $map $dateToString $year $month $eq $ne $gt $gte $lt $lte $and $or $not $in $literal $toString $toInt $round $split $mergeObjects $sum $avg $min $max";
	private static final String UPDATES = "$set $unset $inc $mul $min $max $rename $push $pull $addToSet $pop $currentDate $setOnInsert";
	/** Object arguments of calls, by method name and argument index. */
	private static final Map<String, Mode> CALLS = new HashMap<>();

	static {
		// Keys join the method name and the argument index, so the first argument of find is
		// "find0".
		for (String m : "find findOne count countDocuments deleteOne deleteMany updateOne updateMany replaceOne findOneAndUpdate findOneAndReplace findOneAndDelete".split(" ")) {
			CALLS.put(m + 0, Mode.QUERY);
		}
		CALLS.put("distinct1", Mode.QUERY);
		for (String m : "find1 findOne1 sort0 projection0 createIndex0".split(" ")) {
			CALLS.put(m, Mode.FIELDS);
		}
		for (String m : "updateOne1 updateMany1 findOneAndUpdate1".split(" ")) {
			CALLS.put(m, Mode.UPDATE);
		}
	}

	/**
	 * Volatile so that a value set on one thread is seen by the thread computing proposals;
	 * readers copy it into a local once.
	 */
	private volatile ConnectionSettings connection;
	private volatile ConnectionElement rootElement;
	/** Server look-ups by key: {time loaded, value}. */
	private final Map<String, Object[]> cache = new ConcurrentHashMap<>();

	public void setConnection(ConnectionSettings connection) {
		this.connection = connection;
		// Cache keys hold no connection, so without this the names of the previous server would be
		// served for up to 30 s.
		cache.clear();
	}

	public ConnectionSettings getConnection() {
		return connection;
	}

	public ConnectionElement getRootElement() {
		return rootElement;
	}

	public void setRootElement(ConnectionElement rootElement) {
		this.rootElement = rootElement;
	}

	/** Called before every request: drops server look-ups that are too old. Each context is parsed anew. */
	public void invalidate() {
		long now = System.currentTimeMillis();
		cache.values().removeIf(e -> now - (long) e[0] >= CACHE_MS);
	}

	public void dispose() {
		cache.clear();
		connection = null;
		rootElement = null;
	}

	/** Null inside a comment, right after a number or a closed string: no proposals there. */
	public CompletionContext createContext(String code, int cursor) {
		// A one-element array, so that tokenize can report the comment flag alongside its token
		// list.
		boolean[] inComment = {false};
		List<Tok> t = tokenize(code, cursor, inComment);
		if (inComment[0]) {
			return null;
		}
		// p becomes the token holding the cursor; prev becomes the last token that starts before
		// the cursor.
		int p = -1, prev = -1;
		for (int k = 0; k < t.size() && t.get(k).start() <= cursor; k++) {
			Tok x = t.get(k);
			// Inside a string means after its opening quote and before its end. An unclosed string
			// also counts with the cursor at its end; a closed one does not, since the cursor is
			// then past the closing quote.
			boolean inString = (x.kind() == 'S' || x.kind() == 'U') && x.start() < cursor && (cursor < x.end() || x.kind() == 'U' && cursor == x.end());
			// A name counts when it ends at or after the cursor, so in db.fi| the token is "fi"; a
			// name that starts at the cursor gives an empty prefix.
			if (x.kind() == 'I' && x.end() >= cursor || inString) {
				p = k;
				break;
			}
			if (x.start() < cursor) {
				prev = k;
			}
		}
		boolean str = false;
		String prefix = "", token = "";
		if (p >= 0) {
			Tok at = t.get(p);
			prev = p - 1;
			str = at.kind() != 'I';
			int from = str ? at.start() + 1 : at.start(), end = cursor;
			// Extends the token over the rest of the name, and in a string '.' and '-' also count.
			// With 'my-co|ll' the prefix is "my-co" and the token is "my-coll".
			while (end < code.length() && (Character.isJavaIdentifierPart(code.charAt(end)) || str && ".-".indexOf(code.charAt(end)) >= 0)) {
				end++;
			}
			prefix = code.substring(from, cursor);
			token = code.substring(from, end);
		} else if (prev >= 0 && (t.get(prev).end() > cursor || "SN".indexOf(t.get(prev).kind()) >= 0 && t.get(prev).end() == cursor)) {
			return null;
		}
		// after is the first non-space position past the whole token; for db.co|unt () it reaches
		// the '(', so strips is true.
		int after = cursor + token.length() - prefix.length();
		while (after < code.length() && Character.isWhitespace(code.charAt(after))) {
			after++;
		}
		boolean strips = !str && after < code.length() && code.charAt(after) == '(';
		return new CompletionContext(prefix, cursor, token, elements(code, t, prev, str, prefix), strips);
	}

	private List<CompletionElement> elements(String code, List<Tok> t, int prev, boolean str, String prefix) {
		// m pairs the brackets: m[open] is its closer and m[close] is its opener, while unmatched
		// brackets stay -1.
		int[] m = new int[t.size()];
		Arrays.fill(m, -1);
		Deque<Integer> stack = new ArrayDeque<>();
		List<Integer> open = null;
		for (int k = 0; k < t.size(); k++) {
			// The stack at the first token after prev holds exactly the brackets open at the
			// cursor; the loop goes on so that brackets closed later still get matched.
			if (k == prev + 1) {
				open = new ArrayList<>(stack);
			}
			char c = t.get(k).kind();
			if (OPEN.indexOf(c) >= 0) {
				stack.push(k);
			} else if (CLOSE.indexOf(c) >= 0 && !stack.isEmpty() && OPEN.indexOf(t.get(stack.peek()).kind()) == CLOSE.indexOf(c)) {
				m[k] = stack.peek();
				m[stack.pop()] = k;
			}
		}
		// When the cursor is past the last token, k never reaches prev + 1, so the final stack is
		// used.
		if (open == null) {
			open = new ArrayList<>(stack);
		}
		// Deque iteration runs from the top, so reversing gives the outermost bracket first, which
		// is the order the scopes are derived in.
		java.util.Collections.reverse(open);
		ConnectionSettings cs = connection;
		String curDb = cs == null ? null : cs.getDatabase();
		Scope sc = new Scope(Mode.NONE, curDb, null, List.of(), false);
		for (int j = 0; j < open.size(); j++) {
			sc = scope(code, t, m, open.get(j), j > 0 ? open.get(j - 1) : -1, prev, sc, curDb);
		}
		List<CompletionElement> out = new ArrayList<>();
		// With no token before the cursor, ';' makes the position act as the start of a statement.
		char pk = prev >= 0 ? t.get(prev).kind() : ';';
		int inner = open.isEmpty() ? -1 : open.get(open.size() - 1);
		// A key position is directly inside '{' right after '{' or ',', as in { a: 1, | }.
		boolean keyPos = inner >= 0 && t.get(inner).kind() == '{' && (pk == '{' || pk == ',');
		if (str) {
			// r is set only when the string is the first token inside recv.fn( ; callee then
			// guarantees that the name token before '(' exists, so fn can be read.
			Recv r = pk == '(' ? callee(t, m, prev, curDb) : null;
			String fn = r == null ? null : t.get(prev - 1).text();
			if (r != null && r.kind() == 'D' && (fn.equals("getSiblingDB") || fn.equals("getDB"))) {
				databases(out);
			} else if (r != null && r.kind() == 'D' && fn.equals("getCollection")) {
				collections(out, r.db(), "collection-name", true);
			} else if (keyPos) {
				keys(out, sc, true);
			} else if (prefix.startsWith("$") && (sc.agg() || sc.mode() == Mode.EXPR)) {
				// Typing "$q inside an aggregation gives the element "$qty", whose replacement
				// "qty" keeps the single '$' already typed.
				fields(sc).forEach((f, type) -> out.add(new CompletionElement("$" + f, "field-reference", f, 1, 0, null, type)));
			}
		} else if (pk == '.') {
			// The receiver is whatever ends at the token before the dot, so after db.orders. it is
			// the collection orders.
			Recv r = receiver(t, m, prev - 1, curDb);
			// After db. the collections come first, then the database methods; collection and
			// cursor receivers get methods only.
			if (r != null && r.kind() == 'D') {
				collections(out, r.db(), "collection", false);
			}
			if (r != null) {
				methods(out, r.kind() == 'D' ? DB_METHODS : r.kind() == 'C' ? COLL_METHODS : CURSOR_METHODS, "method");
			}
		} else if (keyPos) {
			keys(out, sc, false);
		} else if (pk == 'I' && t.get(prev).text().equals("use")) {
			databases(out);
		} else if (CLOSE.indexOf(pk) < 0) {
			out.add(new CompletionElement("db", "database", "db", 0, 0, null, curDb));
			for (String h : SHELL_HELPERS) {
				out.add(new CompletionElement(h, "shell-helper", h.equals("use") ? "use " : h, 0, 0, null, null));
			}
			methods(out, GLOBAL_FUNCTIONS, "function");
			for (String k : KEYWORDS.split(" ")) {
				out.add(new CompletionElement(k, "keyword", k, 0, 0, null, null));
			}
		}
		return out;
	}

	/** The scope of the bracket at {@code o}, from the scope of the bracket around it (opened at {@code po}). */
	private Scope scope(String code, List<Tok> t, int[] m, int o, int po, int prev, Scope parent, String curDb) {
		// b is this bracket, pk the token before it and pb the enclosing bracket, with ';' used
		// where there is none.
		char b = t.get(o).kind(), pk = o > 0 ? t.get(o - 1).kind() : ';';
		char pb = po >= 0 ? t.get(po).kind() : ';';
		if (b == '(') {
			// A call's parentheses take the receiver's collection, so inside db.orders.find( the
			// scope is about orders; an unknown call keeps the parent's collection.
			Recv r = callee(t, m, o, curDb);
			return r == null ? parent.with(Mode.NONE) : new Scope(Mode.NONE, r.db(), r.coll(), List.of(), false);
		}
		if (pk == ':' && o >= 2) {
			// A value after a key gets the mode modeFor derives from that key, so { $match: { |
			// inside a STAGE becomes QUERY.
			return parent.with(modeFor(parent.mode(), t.get(o - 2).text()));
		}
		if (pb == '[' && (pk == '[' || pk == ',')) {
			// Elements of an array share its scope, so each object in $or: [ {..}, {..} ] is a
			// QUERY.
			return parent;
		}
		// Only an object or array that is itself an argument, directly after '(' or ',', is mapped
		// through the call.
		Recv r = pb == '(' && (pk == '(' || pk == ',') ? callee(t, m, po, curDb) : null;
		if (r == null) {
			// an object outside any known call is taken for a query
			return parent.with(b == '{' && parent.mode() == Mode.NONE ? Mode.QUERY : Mode.NONE);
		}
		String fn = t.get(po - 1).text();
		// The argument index is the count of top-level commas before this bracket, so find({a: 1},
		// { gives 1.
		int arg = commas(t, m, po, prev).size();
		if (b == '[' && arg == 0 && fn.equals("aggregate")) {
			// Each comma ends one complete stage, whose source text is parsed; stages that cannot
			// be read are left out of the pipeline.
			List<Integer> cs = commas(t, m, o, prev);
			List<Document> before = new ArrayList<>();
			int s = o + 1;
			for (int c : cs) {
				Document d = s < c ? parseStage(code.substring(t.get(s).start(), t.get(c - 1).end())) : null;
				if (d != null) {
					before.add(d);
				}
				s = c + 1;
			}
			// The element holding the cursor gives its first key when it starts with '{ key :'
			// before the cursor, so in [ {$match: {}}, { $group: { | the first key is $group.
			String firstKey = s + 2 <= prev && t.get(s).kind() == '{' && t.get(s + 2).kind() == ':' ? t.get(s + 1).text() : null;
			return stageScope(new Scope(Mode.STAGE, r.db(), r.coll(), before, true), firstKey);
		}
		// Other arguments go through CALLS, so the second argument of find is FIELDS and any
		// unlisted argument is NONE.
		return parent.with(CALLS.getOrDefault(fn + arg, Mode.NONE));
	}

	/**
	 * The scope of the pipeline element holding the cursor, given the pipeline before it and the
	 * first key written in it (or null).
	 */
	protected Scope stageScope(Scope scope, String firstKey) {
		// The base engine keeps the STAGE scope, so the keys of the element are stage names.
		return scope;
	}

	protected static boolean isStageOperator(String key) {
		return key != null && Arrays.asList(STAGES.split(" ")).contains(key);
	}

	/** Parses one stage in shell syntax; null (and a debug line) when it can't be read. */
	protected static Document parseStage(String text) {
		try {
			return Document.parse(text);
		} catch (RuntimeException e) {
			Logger.debug("stage not parsed for completion: " + text);
			// Callers skip a null result, so a stage that cannot be read only narrows the
			// pipeline.
			return null;
		}
	}

	/** The mode of the value of {@code key} inside an object or array of mode {@code parent}. */
	protected static Mode modeFor(Mode parent, String key) {
		// A plain key inside QUERY gives COND, so { price: { | } proposes $gt and the like, while
		// $or gives QUERY again.
		boolean op = key.startsWith("$");
		switch (parent) {
			case STAGE:
				return key.equals("$match") ? Mode.QUERY : key.equals("$group") ? Mode.GROUP
						: Arrays.asList("$project", "$addFields", "$set", "$sort", "$replaceRoot").contains(key) ? Mode.FIELDS : Mode.NONE;
			case QUERY:
				return !op ? Mode.COND : key.equals("$expr") ? Mode.EXPR : Arrays.asList("$and", "$or", "$nor").contains(key) ? Mode.QUERY : Mode.NONE;
			case COND:
				return key.equals("$elemMatch") ? Mode.QUERY : key.equals("$not") ? Mode.COND : Mode.NONE;
			case GROUP:
				// Inside $group, _id is an expression and every other key is an accumulator
				// object.
				return key.equals("_id") ? Mode.EXPR : Mode.ACCUM;
			case FIELDS:
			case EXPR:
			case ACCUM:
				return Mode.EXPR;
			case UPDATE:
				return Mode.FIELDS;
			default:
				return Mode.NONE;
		}
	}

	private void keys(List<CompletionElement> out, Scope sc, boolean inString) {
		Mode md = sc.mode();
		// Field names are proposed only in the modes where keys can be fields.
		if (md == Mode.QUERY || md == Mode.FIELDS || md == Mode.GROUP) {
			// Outside a string, a name that is not a plain word is quoted, so the dotted path a.b
			// is inserted as "a.b" with its quotes.
			fields(sc).forEach((f, type) -> out.add(new CompletionElement(f, "field-key", inString || f.matches("[\\w$]+") ? f : '"' + f + '"', 0, 0, null, type)));
		}
		String ops = md == Mode.QUERY ? TOP_QUERY : md == Mode.COND ? COND : md == Mode.STAGE ? STAGES : md == Mode.EXPR ? EXPRS
				: md == Mode.ACCUM ? ACCUMS : md == Mode.UPDATE ? UPDATES : "";
		for (String o : ops.split(" ")) {
			if (!o.isEmpty()) {
				out.add(new CompletionElement(o, "operator", o, 0, 0, null, null));
			}
		}
	}

	private static void methods(List<CompletionElement> out, String signatures, String type) {
		for (String sig : signatures.split(" ")) {
			String name = sig.substring(0, sig.indexOf('('));
			// find(query,projection) yields the name find, the insertion find(), a caret at -1
			// inside the parentheses and the signature find(query, projection); methods without
			// arguments leave the caret after the ().
			out.add(new CompletionElement(name, type, name + "()", 0, sig.endsWith("()") ? 0 : -1, sig.replace(",", ", "), null));
		}
	}

	/** The receiver of the call whose '(' is token {@code o}, as in recv.fn( ; null if none. */
	private Recv callee(List<Tok> t, int[] m, int o, String curDb) {
		// Matches the pattern name . ident ( and resolves the receiver that ends three tokens
		// before the '('; a bare call such as print( has no receiver.
		return o >= 3 && t.get(o - 1).kind() == 'I' && t.get(o - 2).kind() == '.' ? receiver(t, m, o - 3, curDb) : null;
	}

	/** The receiver that ends at token {@code k}: db, db.getSiblingDB("x"), db.c, db.getCollection("c"), a cursor. */
	private Recv receiver(List<Tok> t, int[] m, int k, String curDb) {
		if (k < 0) {
			return null;
		}
		Tok x = t.get(k);
		if (x.kind() == 'I') {
			if (k >= 1 && t.get(k - 1).kind() == '.') {
				Recv b = receiver(t, m, k - 2, curDb);
				// A member of a database is a collection, and a member of a collection extends the
				// name, so db.system.profile gives the collection system.profile; members of
				// cursors resolve to nothing.
				return b == null || b.kind() == 'R' ? null : new Recv('C', b.db(), b.kind() == 'D' ? x.text() : b.coll() + "." + x.text());
			}
			return x.text().equals("db") ? new Recv('D', curDb, null) : null;
		}
		// After ')', the call is read back from its matching '(', so chains such as
		// db.getSiblingDB("x").c resolve.
		int o = x.kind() == ')' ? m[k] : -1;
		Recv b = o < 0 ? null : callee(t, m, o, curDb);
		if (b == null) {
			return null;
		}
		// Only a closed string as the first argument names a database or a collection.
		String fn = t.get(o - 1).text(), arg = t.get(o + 1).kind() == 'S' ? t.get(o + 1).text() : null;
		if (b.kind() == 'D' && arg != null && (fn.equals("getSiblingDB") || fn.equals("getDB"))) {
			return new Recv('D', arg, null);
		} else if (b.kind() == 'D' && arg != null && fn.equals("getCollection")) {
			return new Recv('C', b.db(), arg);
		}
		// find and aggregate on a collection return a cursor, and any method called on a cursor is
		// taken to return one too.
		return b.kind() == 'R' || b.kind() == 'C' && (fn.equals("find") || fn.equals("aggregate")) ? new Recv('R', b.db(), b.coll()) : null;
	}

	/** Top-level commas of the bracket opened at {@code o}, up to the bracket that holds the cursor. */
	private static List<Integer> commas(List<Tok> t, int[] m, int o, int prev) {
		List<Integer> r = new ArrayList<>();
		for (int k = o + 1; k <= prev; k++) {
			char c = t.get(k).kind();
			if (c == ',') {
				r.add(k);
			} else if (OPEN.indexOf(c) >= 0) {
				// A bracket still open at prev holds the cursor, so counting stops there; brackets
				// closed before it are skipped whole by jumping to their match.
				if (m[k] < 0 || m[k] > prev) {
					break;
				}
				k = m[k];
			}
		}
		return r;
	}

	private void databases(List<CompletionElement> out) {
		ConnectionElement root = rootElement;
		List<String> names = new ArrayList<>();
		if (root != null) {
			// The connection tree is used when it is set; otherwise the names come from the server
			// through the cache.
			root.getChildren().forEach(c -> names.add(c.getName()));
		} else {
			names.addAll(cached("dbs", List.of(), () -> conn().getClient().listDatabaseNames().into(new ArrayList<>())));
		}
		names.forEach(n -> out.add(new CompletionElement(n, "database-name", n, 0, 0, null, null)));
	}

	/** Collections of a database (name to time-series flag), as names or as members of db. */
	private void collections(List<CompletionElement> out, String db, String type, boolean inString) {
		if (db == null) {
			return;
		}
		ConnectionElement root = rootElement, dbElement = root == null ? null : root.getChild(db);
		Map<String, Boolean> names = new TreeMap<>();
		if (dbElement != null) {
			dbElement.getChildren().forEach(c -> names.put(c.getName(), c.isTimeSeries()));
		} else {
			names.putAll(cached("colls:" + db, Map.of(), () -> {
				Map<String, Boolean> r = new TreeMap<>();
				// A collection counts as time-series when its listCollections entry has the type
				// timeseries.
				conn().getDatabase(db).listCollections().forEach(d -> r.put(d.getString("name"), "timeseries".equals(d.getString("type"))));
				return r;
			}));
		}
		names.forEach((n, ts) -> out.add(new CompletionElement(n, inString && ts ? "collection-timeseries-name" : type,
				inString || n.matches("[A-Za-z_$][\\w$]*") ? n : "getCollection(\"" + n + "\")", 0, 0, null, db)));
	}

	/** Dotted field paths (to the type first seen) of 100 documents the scope's pipeline yields; 3 s at most. */
	private Map<String, String> fields(Scope sc) {
		if (sc.db() == null || sc.coll() == null || connection == null) {
			return Map.of();
		}
		List<Document> pipeline = new ArrayList<>(sc.pipeline());
		// The sample is capped after the scope's pipeline, so the fields reflect documents as the
		// preceding stages shape them.
		pipeline.add(new Document("$limit", 100));
		// The key holds the pipeline JSON, so each distinct preceding pipeline gets its own cache
		// entry.
		return cached("fields:" + sc.db() + "." + sc.coll() + new Document("p", pipeline).toJson(), Map.of(), () -> {
			Map<String, String> r = new TreeMap<>();
			for (Document d : conn().getDatabase(sc.db()).getCollection(sc.coll()).aggregate(pipeline).maxTime(3, TimeUnit.SECONDS)) {
				flatten("", d, r);
			}
			return r;
		});
	}

	private static void flatten(String base, Map<?, ?> doc, Map<String, String> out) {
		doc.forEach((k, v) -> {
			String path = base + k;
			// putIfAbsent keeps the first type seen, so {items: [{sku: "x"}]} gives items → Array
			// and items.sku → String; documents in an array share one path with no index.
			out.putIfAbsent(path, v == null ? "Null" : v instanceof List ? "Array" : v instanceof Map ? "Document" : v.getClass().getSimpleName());
			if (v instanceof Map<?, ?> sub) {
				flatten(path + ".", sub, out);
			} else if (v instanceof List<?> list) {
				list.stream().filter(Map.class::isInstance).forEach(e -> flatten(path + ".", (Map<?, ?>) e, out));
			}
		});
	}

	private MongoConnection2 conn() {
		ConnectionSettings cs = connection;
		return cs == null ? null : cs.getConnection();
	}

	/** A server look-up, kept for a short time; without a connection or on failure the empty value (also kept). */
	@SuppressWarnings("unchecked")
	private <T> T cached(String key, T empty, Callable<T> load) {
		Object[] e = cache.get(key);
		if (e != null && System.currentTimeMillis() - (long) e[0] < CACHE_MS) {
			return (T) e[1];
		}
		// Without a connection nothing is stored, so the look-up runs as soon as a connection is
		// set.
		if (conn() == null) {
			return empty;
		}
		T value = empty;
		try {
			value = load.call();
		} catch (Exception ex) {
			Logger.debug(ex, "completion look-up failed: " + key);
		}
		// A failed look-up is stored as well, so it is not retried until 30 s have passed.
		cache.put(key, new Object[] {System.currentTimeMillis(), value});
		return value;
	}

	/** Names, strings, numbers and punctuation; comments are skipped (a flag tells if the cursor is in one). */
	private static List<Tok> tokenize(String s, int cursor, boolean[] inComment) {
		List<Tok> out = new ArrayList<>();
		int n = s.length(), i = 0;
		while (i < n) {
			char c = s.charAt(i);
			int st = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '/' && i + 1 < n && (s.charAt(i + 1) == '/' || s.charAt(i + 1) == '*')) {
				boolean line = s.charAt(i + 1) == '/';
				int e = line ? s.indexOf('\n', i) : s.indexOf("*/", i + 2);
				i = e < 0 ? n : line ? e : e + 2;
				// The cursor is in a comment once it is past the two-character opener; at the
				// comment's very end only a line comment or an unclosed block counts, as with //
				// x| at the end of the code.
				inComment[0] |= cursor > st + 1 && (cursor < i || cursor == i && (line || e < 0));
			} else if (c == '"' || c == '\'' || c == '`') {
				i++;
				// A backslash skips the next character; quoted and apostrophe strings end at a
				// newline as unclosed, while backtick strings may span lines.
				while (i < n && s.charAt(i) != c && (c == '`' || s.charAt(i) != '\n')) {
					i += s.charAt(i) == '\\' ? 2 : 1;
				}
				boolean closed = i < n && s.charAt(i) == c;
				i = Math.min(closed ? i + 1 : i, n);
				out.add(new Tok(closed ? 'S' : 'U', st, i, s.substring(st + 1, closed ? i - 1 : i)));
			} else if (Character.isJavaIdentifierStart(c) || Character.isDigit(c)) {
				// Names run over identifier characters, and a token that starts with a digit also
				// takes '.', so 3.14 is one N token.
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i)) || i < n && Character.isDigit(c) && s.charAt(i) == '.') {
					i++;
				}
				out.add(new Tok(Character.isDigit(c) ? 'N' : 'I', st, i, s.substring(st, i)));
			} else {
				// Any other character is a one-character token whose kind is the character itself.
				out.add(new Tok(c, st, ++i, String.valueOf(c)));
			}
		}
		return out;
	}
}
