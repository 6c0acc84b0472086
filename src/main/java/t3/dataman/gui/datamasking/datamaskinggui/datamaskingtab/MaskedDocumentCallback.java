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
public class MaskedDocumentCallback extends DocumentWriter.Forwarding {
	private final List<MaskingRule> rules;

	private MaskedDocumentCallback(DocumentWriter target, List<MaskingRule> rules) {
		super(target);
		this.rules = rules;
	}

	/** configure().build() gives the writer; every caller passes a null maskedListener. */
	public static MaskedDocumentCallback create(DocumentWriter target, List rules, Consumer<Document> maskedListener) {
		// The writer keeps the rule list as given; the listener argument is not kept.
		return new MaskedDocumentCallback(target, rules);
	}

	/** Masks the documents in place with the rules; refuses rules the licence does not allow. */
	public static List<Document> mask(List<MaskingRule> rules, List<Document> docs) {
		// Null or empty rules pass documents through unchanged, even without the masking licence.
		if (rules == null || rules.isEmpty()) return docs;
		// The licence is checked on every batch, so losing it stops the next batch.
		if (!Features.isDataMaskingAvailable()) {
			throw new IllegalStateException("Data masking is not available with the current license");
		}
		// Rules run in list order on each document, so later rules see earlier changes; documents
		// are changed, not copied.
		for (Document d : docs) rules.forEach(r -> r.apply(d));
		return docs;
	}

	@Override
	public void write(List<Document> batch) throws Exception {
		// The caller's batch is changed in place before the target gets it.
		target.write(mask(rules, batch));
	}

	public MaskedDocumentCallback configure() {
		return this;
	}

	public DocumentWriter build() {
		return this;
	}
}
