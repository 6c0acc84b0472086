package t3.utils.importexport;

import java.util.EnumSet;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.common.Features;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskedDocumentCallback;
import t3.utils.transfer.importexport.jobs.DocumentCallback;

/**
 * Masks each batch with the rules (the engine of MaskedDocumentCallback, so a licence without masking refuses the
 * rules) and keeps to the masking document limit; the policies name the ends logged as the end of the masked copy.
 */
public class MaskingCallback extends DocumentCallback.Forwarding {
	private final List rules;
	/**
	 * Built with noneOf and addAll, so an empty varargs list works; EnumSet.of needs at least one
	 * element.
	 */
	private final EnumSet<ErrorPolicy> policies = EnumSet.noneOf(ErrorPolicy.class);
	private long seen;

	public MaskingCallback(DocumentCallback next, List rules, ErrorPolicy... policies) {
		super(next);
		this.rules = rules;
		this.policies.addAll(List.of(policies));
	}

	@Override
	public List<Document> process(List<Document> batch) {
		List<Document> docs = MaskedDocumentCallback.mask(rules, batch);
		// The limit applies only when there are rules; a copy without rules passes everything.
		if (!rules.isEmpty() && Features.isMaskingLimited()) {
			// max(0, …) keeps the room from going negative. E.g. limit 1000, seen 950, batch of
			// 100: 50 are kept, and later batches become empty.
			long room = Math.max(0, Features.maskingDocumentLimit - seen);
			if (docs.size() > room) docs = docs.subList(0, (int) room);
		}
		// Counts only the documents passed on, not those cut off.
		seen += docs.size();
		return super.process(docs);
	}

	@Override
	public void failed(Throwable error) {
		if (policies.contains(ErrorPolicy.ON_FAILED)) Logger.warn("Masked copy failed: {}", error.getMessage());
		super.failed(error);
	}

	@Override
	public void aborted() {
		if (policies.contains(ErrorPolicy.ON_ABORTED)) Logger.info("Masked copy aborted");
		super.aborted();
	}
}
