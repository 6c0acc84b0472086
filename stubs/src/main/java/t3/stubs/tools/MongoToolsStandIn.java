/*
 * Reimplements only the document copying of mongodump and mongorestore against the given server;
 * options it does not know are stored and ignored, whereas the real tools refuse unknown options.
 */
package t3.stubs.tools;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.regex.Pattern;
import java.util.zip.*;

import org.bson.*;
import org.bson.codecs.BsonDocumentCodec;

import com.mongodb.client.*;

/**
 * Stand-in for mongodump and mongorestore (MongoDB tools Debian does not ship), run by stubs/bin/mongodump and
 * stubs/bin/mongorestore: first argument "dump" or "restore", then the tools' options --uri, --db, --collection,
 * --query, --out, --archive=FILE, --gzip, --nsInclude, --nsFrom/--nsTo, --drop, --stopOnError and the input folder or
 * .bson file (credentials are ignored: the MongoDB stand-in has no users). A dump holds one file per collection
 * (out/db/coll.bson, BSON documents one after another); an archive is this stand-in's own format (records {ns, doc}).
 * Messages go to stderr in the tools' format; exit code 0, or 1 on failure.
 */
public final class MongoToolsStandIn {
	private final Map<String, List<String>> opts = new HashMap<>();
	private final List<String> inputs = new ArrayList<>();

	public static void main(String[] args) {
		MongoToolsStandIn t = new MongoToolsStandIn(args);
		try (MongoClient c = MongoClients.create(t.opt("uri", "mongodb://localhost:27017"))) {
			if (args[0].equals("dump")) t.dump(c); else t.restore(c);
		} catch (Exception e) {
			log("Failed: " + e.getMessage());
			System.exit(1);
		}
	}

	private MongoToolsStandIn(String[] args) {
		for (String a : Arrays.asList(args).subList(1, args.length)) {
			int i = a.indexOf('=');
			if (!a.startsWith("--")) inputs.add(a);
			else opts.computeIfAbsent(a.substring(2, i < 0 ? a.length() : i), k -> new ArrayList<>()).add(i < 0 ? "" : a.substring(i + 1));
		}
	}

	private String opt(String key, String def) {
		return opts.containsKey(key) ? opts.get(key).get(0) : def;
	}

	private List<String> all(String key) {
		return opts.getOrDefault(key, List.of());
	}

	private static void log(String message) {
		System.err.println(OffsetDateTime.now() + "\t" + message);
	}

	private boolean included(String ns) {
		return all("nsInclude").isEmpty() || all("nsInclude").stream().anyMatch(p -> ns.matches(Pattern.quote(p).replace("*", "\\E.*\\Q")));
	}

	private void dump(MongoClient c) throws IOException {
		String dbOption = opt("db", null), archive = opt("archive", null);
		OutputStream arch = archive == null ? null : out(Paths.get(archive));
		// Without --db, every database the server lists is dumped, including local; the real
		// mongodump leaves the local database out.
		for (String db : dbOption != null ? List.of(dbOption) : c.listDatabaseNames().into(new ArrayList<>())) {
			List<String> colls = opt("collection", null) != null ? List.of(opt("collection", null)) : c.getDatabase(db).listCollectionNames().into(new ArrayList<>());
			for (String coll : colls) {
				String ns = db + "." + coll;
				if (!included(ns)) continue;
				Path file = Paths.get(opt("out", "dump"), db, coll + (opts.containsKey("gzip") ? ".bson.gz" : ".bson"));
				log("writing " + ns + " to " + (arch != null ? archive : file));
				// Only the documents are written here, with no coll.metadata.json holding indexes
				// and collection options as the real mongodump writes beside each .bson file, so a
				// restore recreates no indexes.
				OutputStream out = arch != null ? arch : out(Files.createDirectories(file.getParent()).resolve(file.getFileName()));
				BsonDocument head = new BsonDocument("ns", new BsonString(ns));
				if (arch != null) write(out, head);
				long n = 0;
				for (RawBsonDocument d : c.getDatabase(db).getCollection(coll, RawBsonDocument.class).find(BsonDocument.parse(opt("query", "{}")))) {
					write(out, arch != null ? head.clone().append("doc", d) : d);
					n++;
				}
				if (arch == null) out.close();
				log("done dumping " + ns + " (" + n + (n == 1 ? " document)" : " documents)"));
			}
		}
		if (arch != null) arch.close();
	}

	private void restore(MongoClient c) throws IOException {
		Map<String, List<BsonDocument>> data = new LinkedHashMap<>();
		Map<String, Path> files = new LinkedHashMap<>();
		String db = opt("db", null);
		Path in = Paths.get(inputs.isEmpty() ? "dump" : inputs.get(0));
		if (!opts.containsKey("archive") && !Files.exists(in)) throw new IOException("mongorestore target '" + in + "' invalid: no such file or directory");
		if (opts.containsKey("archive")) {
			for (BsonDocument r : read(Paths.get(opt("archive", null)))) {
				List<BsonDocument> docs = data.computeIfAbsent(r.getString("ns").getValue(), k -> new ArrayList<>());
				if (r.containsKey("doc")) docs.add(r.getDocument("doc"));
			}
		} else if (Files.isRegularFile(in)) {
			files.put((db != null ? db : in.toAbsolutePath().getParent().getFileName()) + "." + opt("collection", name(in)), in);
		} else {
			for (Path dir : db != null ? List.of(in) : list(in).stream().filter(Files::isDirectory).toList())
				for (Path f : list(dir)) if (f.toString().matches(".*\\.bson(\\.gz)?")) files.put((db != null ? db : dir.getFileName()) + "." + name(f), f);
		}
		files.keySet().forEach(ns -> data.put(ns, null));
		long ok = 0, failed = 0;
		boolean stop = opts.containsKey("stopOnError");
		for (String from : data.keySet()) {
			if (!included(from)) continue;
			// --nsFrom names match only exactly and pair with --nsTo by position; the real
			// mongorestore also accepts wildcard and $variable$ patterns there.
			int i = all("nsFrom").indexOf(from);
			String ns = i < 0 ? from : all("nsTo").get(i);
			log("restoring " + ns + " from " + (files.containsKey(from) ? files.get(from) : from));
			MongoCollection<BsonDocument> coll = c.getDatabase(ns.substring(0, ns.indexOf('.'))).getCollection(ns.substring(ns.indexOf('.') + 1), BsonDocument.class);
			if (opts.containsKey("drop")) coll.drop();
			long n = 0, bad = 0;
			try {
				for (BsonDocument d : data.get(from) != null ? data.get(from) : read(files.get(from))) {
					try {
						coll.insertOne(d);
						n++;
					} catch (RuntimeException x) {
						if (stop) throw x;
						log("error: " + x.getMessage());
						bad++;
					}
				}
			} catch (IOException | RuntimeException x) {
				if (stop) throw new IOException(ns + ": " + x.getMessage());
				log("error: " + ns + ": " + x.getMessage());
				bad++;
			}
			log("finished restoring " + ns + " (" + n + (n == 1 ? " document, " : " documents, ") + bad + (bad == 1 ? " failure)" : " failures)"));
			ok += n;
			failed += bad;
		}
		log(ok + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
	}

	private static String name(Path file) {
		return file.getFileName().toString().replaceFirst("\\.bson(\\.gz)?$", "");
	}

	private static List<Path> list(Path dir) throws IOException {
		try (var s = Files.list(dir)) {
			return s.sorted().toList();
		}
	}

	private OutputStream out(Path f) throws IOException {
		OutputStream o = Files.newOutputStream(f);
		return opts.containsKey("gzip") ? new GZIPOutputStream(o) : o;
	}

	private static void write(OutputStream out, BsonDocument doc) throws IOException {
		ByteBuffer b = (doc instanceof RawBsonDocument r ? r : new RawBsonDocument(doc, new BsonDocumentCodec())).getByteBuffer().asNIO();
		out.write(b.array(), b.arrayOffset() + b.position(), b.remaining());
	}

	/** Every BSON document of the file; fails on a file that is not BSON. */
	private List<BsonDocument> read(Path file) throws IOException {
		List<BsonDocument> docs = new ArrayList<>();
		try (InputStream in = opts.containsKey("gzip") ? new GZIPInputStream(Files.newInputStream(file)) : Files.newInputStream(file)) {
			for (byte[] head; (head = in.readNBytes(4)).length > 0; ) {
				int size = head.length < 4 ? -1 : ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
				byte[] doc = size < 5 || size > 48 << 20 ? null : Arrays.copyOf(head, size);
				if (doc == null || in.readNBytes(doc, 4, size - 4) != size - 4) throw new IOException("corrupt BSON in " + file);
				try {
					docs.add(new RawBsonDocument(doc).decode(new BsonDocumentCodec()));
				} catch (RuntimeException e) {
					throw new IOException("corrupt BSON in " + file + ": " + e.getMessage());
				}
			}
		}
		return docs;
	}
}
