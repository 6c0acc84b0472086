/*
 * Implements the JFace content assist contract with empty results, leaving real computation to
 * subclasses. One mutable flag controls automatic activation: while it is set, typing a dot,
 * underscore, dollar, hash or ASCII letter asks for proposals, and while it is clear no character
 * does. The offset supplier is kept for subclasses to locate their code region.
 */
package t3.dataman.mongodb.completion;

import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class BaseContentAssistProcessor implements IContentAssistProcessor {

  private static final char[] PROPOSAL_TRIGGERS = "._$#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
  /**
   * Empty even with auto-activation on, so typing never triggers context information.
   */
  private static final char[] CONTEXT_TRIGGERS = new char[0];
  private static final char[] NO_TRIGGERS = new char[0];

  private boolean autoActivate;
  protected final Supplier<Integer> offsetSupplier;

  public BaseContentAssistProcessor(boolean autoActivation, Supplier<Integer> offsetSupplier) {
    this.autoActivate = autoActivation;
    this.offsetSupplier = offsetSupplier;
  }

  public boolean isAutoActivate() {
    return this.autoActivate;
  }

  public void setAutoActivate(boolean autoActivation) {
    this.autoActivate = autoActivation;
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
    return new ICompletionProposal[0];
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
    return new IContextInformation[0];
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    // Re-read on every call, so setAutoActivate takes effect on the next keystroke.
    return this.isAutoActivate() ? PROPOSAL_TRIGGERS : NO_TRIGGERS;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return this.isAutoActivate() ? CONTEXT_TRIGGERS : NO_TRIGGERS;
  }

  @Override
  public String getErrorMessage() {
    // null tells JFace there is no error message to show.
    return null;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    // Without a validator JFace has nothing to check displayed context information against.
    return null;
  }
}
