package t3.dataman.mongodb.completion;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A ranked proposal with two variants: {@code full} inserts at the typed prefix, {@code basic}
 * overwrites the whole token; holding the toggle modifier (Ctrl/Cmd) applies the basic one.
 */
public class CompletionProposalItem implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension6 {
	private final StyledString display;
	private final int rank;
	private final int score;
	private final CompletionProposal full;
	private final CompletionProposal basic;
	private CompletionProposal applied;
	/** Offset and length of the prefix the full variant replaces; read once from a trial apply. */
	private int[] range;

	public CompletionProposalItem(StyledString display, int rank, int score, CompletionProposal full, CompletionProposal basic) {
		this.display = display;
		this.rank = rank;
		this.score = score;
		this.full = full;
		this.basic = basic;
		// Full until apply picks a variant, so getSelection works before any apply.
		this.applied = full;
	}

	public int getRank() {
		return rank;
	}

	public int getScore() {
		return score;
	}

	@Override
	public String getDisplayString() {
		return display.getString();
	}

	@Override
	public StyledString getStyledDisplayString() {
		return display;
	}

	@Override
	public void apply(IDocument document) {
		full.apply(document);
	}

	/**
	 * Characters typed while the popup was open (between the prefix end and {@code offset}) are
	 * removed first, so the proposal applies as computed.
	 */
	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		IDocument document = viewer.getDocument();
		// MOD1 is Ctrl, or Command on macOS.
		applied = (stateMask & SWT.MOD1) != 0 ? basic : full;
		int[] r = range(document);
		try {
			// Range 10 and 3 with the caret at 16 removes the 3 characters from 13 to 16.
			if (r != null && offset > r[0] + r[1]) {
				document.replace(r[0] + r[1], offset - r[0] - r[1], "");
			}
		} catch (BadLocationException e) {
			// the document changed under the popup: apply as computed
		}
		// Applied to the real document after removing the extra text.
		applied.apply(document);
	}

	/** The popup filters with the same matcher as the builder while the user types. */
	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		int[] r = range(document);
		try {
			// The typed prefix runs from the range start to the caret; a caret before the start
			// drops the proposal.
			return r != null && offset >= r[0] && CompletionProposalBuilder.matches(document.get(r[0], offset - r[0]), getDisplayString());
		} catch (BadLocationException e) {
			return false;
		}
	}

	private int[] range(IDocument document) {
		// Computed once and kept; a null result, when the trial apply changes nothing, is retried
		// on each call.
		if (range == null) {
			int[] r = new int[2];
			// A copy, so the trial apply never touches the real document.
			IDocument trial = new Document(document.get());
			trial.addDocumentListener(new IDocumentListener() {
				@Override
				public void documentAboutToBeChanged(DocumentEvent event) {
					r[0] = event.getOffset();
					r[1] = event.getLength();
					// With several changes the last one sets the range.
					range = r;
				}

				@Override
				public void documentChanged(DocumentEvent event) {
				}
			});
			full.apply(trial);
		}
		return range;
	}

	@Override
	public void selected(ITextViewer viewer, boolean smartToggle) {
	}

	@Override
	public void unselected(ITextViewer viewer) {
	}

	@Override
	public Point getSelection(IDocument document) {
		// The selection follows the variant applied last.
		return applied.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return full.getAdditionalProposalInfo();
	}

	@Override
	public Image getImage() {
		return full.getImage();
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
