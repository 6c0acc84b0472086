package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.common.Features;
import t3.utils.transfer.importexport.writers.DocumentWriter;

/**
 * The masking engine: a writer decorator that masks each document before the target writer gets it. Rules are
 * applied only while the licence allows data masking; otherwise a non-empty rule list is refused.
 */
public class MaskedDocumentCallback implements DocumentWriter {
	private final DocumentWriter target;
	private final List<MaskingRule> rules;
	private final Consumer<Document> maskedListener;

	private MaskedDocumentCallback(DocumentWriter target, List<MaskingRule> rules, Consumer<Document> maskedListener) {
		this.target = target;
		this.rules = rules;
		this.maskedListener = maskedListener;
	}

	/** maskedListener (may be null) sees each masked document. */
	public static Builder create(DocumentWriter target, List rules, Consumer<Document> maskedListener) {
		return new Builder(new MaskedDocumentCallback(target, rules, maskedListener));
	}

	/** Masks the documents in place with the rules; refuses rules the licence does not allow. */
	public static List<Document> mask(List<MaskingRule> rules, List<Document> docs) {
		if (rules == null || rules.isEmpty()) return docs;
		if (!Features.isDataMaskingAvailable()) {
			throw new IllegalStateException("Data masking is not available with the current license");
		}
		for (Document d : docs) rules.forEach(r -> r.apply(d));
		return docs;
	}

	@Override
	public void open() throws Exception {
		target.open();
	}

	@Override
	public void write(List<Document> batch) throws Exception {
		mask(rules, batch);
		if (maskedListener != null && !rules.isEmpty()) batch.forEach(maskedListener);
		target.write(batch);
	}

	@Override
	public void close() throws Exception {
		target.close();
	}

	@Override
	public void abort() {
		target.abort();
	}

	public static class Builder {
		private final MaskedDocumentCallback writer;

		Builder(MaskedDocumentCallback writer) {
			this.writer = writer;
		}

		public Builder configure() {
			return this;
		}

		public DocumentWriter build() {
			return writer;
		}
	}
}
