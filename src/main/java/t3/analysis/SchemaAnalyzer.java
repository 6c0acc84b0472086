/*
 * Builds the schema tree of a collection in two passes: run() streams the sampled documents and
 * walk()/value() fold each into a tree of mutable Stats keyed by field name and array index, then
 * addChildren()/build() turn that tree into TreeNode rows under a SourceGroup. Per document a seen
 * map collects the types met at each Stats node, so a path is counted once per document however
 * often it occurs in it. The cancelled flag is the only state read across threads.
 */
package t3.analysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonValue;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;

import t3.analysis.model.ElementGroup;
import t3.analysis.model.ElementRef;
import t3.analysis.model.LeafNode;
import t3.analysis.model.ResultGroup;
import t3.analysis.model.SourceGroup;
import t3.analysis.model.TreeNode;

/**
 * Reads the sampled documents of the source collection and counts, for every field path, the
 * documents holding it and its BSON types. Array values are typed "Array(element types)". With
 * omitElements the documents inside arrays merge into the array field; without it each index is
 * a child node of its own. Run it off the UI thread; cancel() stops it at the next document.
 */
public final class SchemaAnalyzer {

	/**
	 * Mutable tally of one path: sub-fields by name, array positions by index, documents per type
	 * name, and documents holding the path; TreeMaps keep the output sorted.
	 */
	private static final class Stats {
		final Map<String, Stats> fields = new TreeMap<>();
		final Map<Integer, Stats> items = new TreeMap<>();
		final Map<String, Integer> types = new TreeMap<>();
		int count;
	}

	private final AnalysisSettings source;
	private final SampleMode mode;
	private final int limit;
	private final String query;
	private final String sortOrder;
	private final boolean omitElements;
	private volatile boolean cancelled;

	public SchemaAnalyzer(AnalysisSettings source, SampleMode mode, int limit, String query, String sortOrder, boolean omitElements) {
		this.source = source;
		this.mode = mode;
		this.limit = limit;
		this.query = query;
		this.sortOrder = sortOrder;
		this.omitElements = omitElements;
	}

	public void cancel() {
		cancelled = true;
	}

	/** Runs the analysis; throws InterruptedException when cancelled. */
	public ElementRef run() throws InterruptedException {
		MongoCollection<BsonDocument> coll = source.getConnection().getDatabase(source.getDatabase())
				.getCollection(source.getCollection(), BsonDocument.class);
		BsonDocument filter = parse(query);
		// The page leaves the sort unchecked in random mode, where it is not used.
		BsonDocument sort = mode == SampleMode.RANDOM_DOCS ? null : parse(sortOrder);
		MongoIterable<BsonDocument> docs = switch (mode) {
		case ALL_DOCS -> coll.find(filter);
		// Without a sort the first documents are taken by ascending _id.
		case FIRST_DOCS -> coll.find(filter).sort(sort.isEmpty() ? new BsonDocument("_id", new BsonInt32(1)) : sort).limit(limit);
		// reverse() flips the given sort, or falls back to descending _id, so LAST_DOCS reads the
		// tail in the order FIRST_DOCS would read the head.
		case LAST_DOCS -> coll.find(filter).sort(reverse(sort)).limit(limit);
		// An empty filter makes $match pass every document on to $sample.
		case RANDOM_DOCS -> coll.aggregate(List.of(new BsonDocument("$match", filter),
				new BsonDocument("$sample", new BsonDocument("size", new BsonInt32(limit)))));
		};
		Stats root = new Stats();
		int total = 0;
		try (MongoCursor<BsonDocument> cursor = docs.iterator()) {
			while (cursor.hasNext()) {
				// Checked once per document, so cancel() takes effect before the next document is
				// read; the try block still closes the cursor.
				if (cancelled)
					throw new InterruptedException("Analysis cancelled");
				// Example: {a:[{b:1},{b:"x"}]} with omitElements puts both b values under one
				// Stats, yet b's count rises by 1 and its types Int32 and String by 1 each.
				Map<Stats, Set<String>> seen = new HashMap<>();
				walk(cursor.next(), root, seen);
				seen.forEach((s, types) -> {
					s.count++;
					types.forEach(t -> s.types.merge(t, 1, Integer::sum));
				});
				total++;
			}
		}
		SourceGroup group = new SourceGroup(source.toString(), total);
		addChildren(group, root, total);
		return new ElementRef(group);
	}

	private static BsonDocument parse(String text) {
		return text == null || text.isBlank() ? new BsonDocument() : BsonDocument.parse(text);
	}

	/** The sort with every direction negated; _id descending when there is none. */
	private static BsonDocument reverse(BsonDocument sort) {
		BsonDocument reversed = new BsonDocument();
		// Numeric directions are negated as int, {age:1, name:-1} becoming {age:-1, name:1};
		// non-numeric values are copied unchanged.
		sort.forEach((k, v) -> reversed.append(k, v.isNumber() ? new BsonInt32(-v.asNumber().intValue()) : v));
		return reversed.isEmpty() ? new BsonDocument("_id", new BsonInt32(-1)) : reversed;
	}

	private void walk(BsonDocument doc, Stats node, Map<Stats, Set<String>> seen) {
		doc.forEach((k, v) -> value(v, node.fields.computeIfAbsent(k, x -> new Stats()), seen));
	}

	private void value(BsonValue v, Stats s, Map<Stats, Set<String>> seen) {
		// The type is taken before recursion and extended for arrays below, so [1, "a"] records
		// "Array(Int32, String)" and [] just "Array".
		String type = typeName(v);
		if (v.isDocument()) {
			walk(v.asDocument(), s, seen);
		} else if (v.isArray()) {
			List<BsonValue> list = v.asArray().getValues();
			Set<String> elementTypes = new TreeSet<>();
			for (int i = 0; i < list.size(); i++) {
				BsonValue e = list.get(i);
				elementTypes.add(typeName(e));
				// Kept elements go to a child Stats per index and are typed there; with
				// omitElements only embedded documents add fields to the array node, and scalar
				// elements appear only in the array's type.
				if (!omitElements)
					value(e, s.items.computeIfAbsent(i, x -> new Stats()), seen);
				else if (e.isDocument())
					walk(e.asDocument(), s, seen);
			}
			if (!elementTypes.isEmpty())
				type += "(" + String.join(", ", elementTypes) + ")";
		}
		seen.computeIfAbsent(s, x -> new TreeSet<>()).add(type);
	}

	/** OBJECT_ID -> ObjectId, INT32 -> Int32. */
	static String typeName(BsonValue v) {
		StringBuilder name = new StringBuilder();
		for (String part : v.getBsonType().name().split("_"))
			name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
		return name.toString();
	}

	private static void addChildren(TreeNode node, Stats s, int total) {
		s.fields.forEach((k, v) -> build(node, k, v, total));
		// Array positions follow the named fields and are labelled like "[0]".
		s.items.forEach((i, v) -> build(node, "[" + i + "]", v, total));
	}

	private static void build(TreeNode parent, String name, Stats s, int total) {
		// The first matching case wins: a path with sub-fields becomes a group even if it also
		// held scalars, and one with several types and no children is split into one LeafNode per
		// type, each counting only its own documents.
		if (!s.fields.isEmpty()) {
			addChildren(new ElementGroup(parent, name, s.count, total, s.types), s, total);
		} else if (!s.items.isEmpty()) {
			addChildren(new LeafNode(parent, name, s.count, total, s.types), s, total);
		} else if (s.types.size() > 1) {
			ResultGroup group = new ResultGroup(parent, name, s.count, total, s.types);
			s.types.forEach((t, n) -> new LeafNode(group, t, n, total, Map.of(t, n)));
		} else {
			new LeafNode(parent, name, s.count, total, s.types);
		}
	}
}
