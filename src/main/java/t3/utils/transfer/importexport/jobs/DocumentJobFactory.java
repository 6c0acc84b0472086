package t3.utils.transfer.importexport.jobs;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import t3.utils.connman.ActiveConnection;
import t3.utils.export.WriteMode;
import t3.utils.query.targets.CollectionTarget;
import t3.utils.transfer.importexport.sources.CollectionDocumentSource;
import t3.utils.transfer.importexport.writers.DocumentWriter;
import t3.utils.transfer.importexport.writers.TargetWriter;

/** Collection-to-collection jobs. */
public final class DocumentJobFactory {
	private DocumentJobFactory() {
	}

	/**
	 * addOutputField: each copied document gets a field "_source" naming the source namespace; addIndexedField: the
	 * source's indexes are created on the target. A copy onto its own source that would drop the target first is
	 * built aside and swapped in instead, so the source is read before it is replaced.
	 */
	public static DocumentJob create(ActiveConnection src, String srcDb, String srcColl, ActiveConnection dst, String dstDb,
			String dstColl, boolean replaceTarget, WriteMode mode, boolean addOutputField, boolean addIndexedField) {
		boolean same = src.isSameConnection(dst) && srcDb.equals(dstDb) && srcColl.equals(dstColl);
		if (same && mode == WriteMode.DROP_EXISTING_COLLECTION) replaceTarget = true;
		MongoCollection<Document> source = src.getDatabase(srcDb).getCollection(srcColl);
		DocumentWriter target = new TargetWriter(dst.getDatabase(dstDb), dstColl, mode, replaceTarget);
		if (addOutputField || addIndexedField) {
			target = new Extras(target, addOutputField ? srcDb + "." + srcColl : null, addIndexedField ? source : null,
					dst.getDatabase(dstDb).getCollection(dstColl));
		}
		return new DocumentJob(new CollectionDocumentSource(src.getDatabase(srcDb), CollectionTarget.of(null, srcDb, srcColl), true, null), target);
	}

	private static class Extras extends DocumentWriter.Forwarding {
		private final String sourceName;
		private final MongoCollection<Document> indexSource;
		private final MongoCollection<Document> indexTarget;
		private final List<Document> indexes = new ArrayList<>();

		Extras(DocumentWriter target, String sourceName, MongoCollection<Document> indexSource, MongoCollection<Document> indexTarget) {
			super(target);
			this.sourceName = sourceName;
			this.indexSource = indexSource;
			this.indexTarget = indexTarget;
		}

		@Override
		public void open() throws Exception {
			if (indexSource != null) indexSource.listIndexes().into(indexes);
			target.open();
		}

		@Override
		public void write(List<Document> batch) throws Exception {
			if (sourceName != null) batch.forEach(d -> d.put("_source", sourceName));
			target.write(batch);
		}

		@Override
		public void close() throws Exception {
			target.close();
			for (Document i : indexes) {
				if ("_id_".equals(i.getString("name"))) continue;
				indexTarget.createIndex(i.get("key", Document.class), new IndexOptions().name(i.getString("name"))
						.unique(i.getBoolean("unique", false)).sparse(i.getBoolean("sparse", false)));
			}
		}
	}
}
