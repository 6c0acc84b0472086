/*
 * Starts mongo-java-server on its in-memory backend and changes a few commands; apart from
 * buildInfo, create, drop, listCollections and writes to system.js, it behaves as that library
 * does, not as a real mongod.
 */
package t3.stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.MongoServerException;
import de.bwaldvogel.mongo.wire.message.MongoMessage;

/**
 * Stand-in for a MongoDB server: mongo-java-server with its in-memory backend on 127.0.0.1 (port from the first
 * argument, default 27017; reported server version from the second, default 5.0.0). Like a real server, and unlike the
 * plain backend, it accepts insert/update/delete on {@code system.js} (stored functions) and lists the options a
 * collection was created with. It still refuses capped collections and ignores validators and collations.
 */
public final class MongoStandIn {
	private static final String SYSTEM_JS = "system.js";

	private MongoStandIn() {
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port) reporting the given version ("5.0.0"). */
	public static MongoServer start(int port, String version) {
		MongoServer server = new MongoServer(new Backend(version));
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017, args.length > 1 ? args[1] : "5.0.0");
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		Thread.currentThread().join();
	}

	private static final class Backend extends MemoryBackend {
		private final String version;
		private final Map<String, Document> createOptions = new ConcurrentHashMap<>();

		Backend(String version) {
			this.version = version;
		}

		@Override
		public Document handleMessage(MongoMessage message) {
			Document query = message.getDocument();
			String command = query.keySet().iterator().next();
			String ns = message.getDatabaseName() + "." + query.get(command);
			// The reported version is only the string passed in, while a real server reports its
			// own build; this backend's features do not change with that number.
			if (command.equalsIgnoreCase("buildInfo")) {
				Document info = super.handleMessage(message);
				info.put("version", version);
				return info;
			}
			if (command.equals("create") || command.equals("drop")) {
				Document result = super.handleMessage(message);
				createOptions.remove(ns);
				if (command.equals("create") && Utils.isTrue(result.get("ok"))) {
					Document options = new Document();
					query.forEach((k, v) -> {
						if (!k.equals("create") && !k.startsWith("$") && !k.equals("lsid")) options.put(k, v);
					});
					createOptions.put(ns, options);
				}
				return result;
			}
			if (command.equals("listCollections")) {
				Document result = super.handleMessage(message);
				@SuppressWarnings("unchecked")
				List<Document> batch = (List<Document>) ((Document) result.get("cursor")).get("firstBatch");
				for (Document c : batch) {
					Document options = createOptions.get(message.getDatabaseName() + "." + c.get("name"));
					if (options != null) c.put("options", options);
				}
				return result;
			}
			if (!SYSTEM_JS.equals(query.get(command))
					|| !(command.equals("insert") || command.equals("update") || command.equals("delete"))) {
				return super.handleMessage(message);
			}
			MongoDatabase db = resolveDatabase(message.getDatabaseName());
			MongoCollection<?> coll = db.resolveCollection(SYSTEM_JS, false);
			if (coll == null) coll = db.createCollectionOrThrowIfExists(SYSTEM_JS, CollectionOptions.withDefaults());
			List<Document> errors = new ArrayList<>();
			List<Document> upserted = new ArrayList<>();
			int n = 0, modified = 0;
			@SuppressWarnings("unchecked")
			List<Document> items = (List<Document>) query.get(
					command.equals("insert") ? "documents" : command.equals("update") ? "updates" : "deletes");
			// Each item is tried even after one fails, because the command's ordered flag is never
			// read; a real server stops an ordered write, which is the default, at its first
			// error.
			for (int i = 0; i < items.size(); i++) {
				Document item = items.get(i);
				try {
					if (command.equals("insert")) {
						coll.addDocument(item);
						n++;
					} else if (command.equals("update")) {
						Document r = coll.updateDocuments((Document) item.get("q"), (Document) item.get("u"),
								ArrayFilters.empty(), Boolean.TRUE.equals(item.get("multi")),
								Boolean.TRUE.equals(item.get("upsert")), oplog);
						n += ((Number) r.get("n")).intValue();
						modified += ((Number) r.get("nModified")).intValue();
						if (r.containsKey("upserted")) {
							upserted.add(new Document("index", i).append("_id", r.get("upserted")));
						}
					} else {
						n += coll.deleteDocuments((Document) item.get("q"), ((Number) item.get("limit")).intValue(), oplog);
					}
				} catch (MongoServerException e) {
					int code = e instanceof MongoServerError ? ((MongoServerError) e).getCode() : 2;
					errors.add(new Document("index", i).append("code", code).append("errmsg", e.getMessageWithoutErrorCode()));
				}
			}
			Document result = new Document("n", n + upserted.size());
			if (command.equals("update")) result.append("nModified", modified);
			if (!upserted.isEmpty()) result.append("upserted", upserted);
			if (!errors.isEmpty()) result.append("writeErrors", errors);
			return result.append("ok", 1.0);
		}
	}
}
