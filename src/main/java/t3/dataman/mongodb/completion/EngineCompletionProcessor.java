/*
 * Connects a CompletionEngine to the inherited proposal builder. Connection settings reach the
 * engine at construction and through the setters. Each request builds an engine context from the
 * code after a start offset, optionally preceded by injected text, and turns it into sorted
 * proposals. dispose clears the engine reference. Only dispose and invalidateContext check for
 * that null.
 */
package t3.dataman.mongodb.completion;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.pmw.tinylog.Logger;

import t3.utils.connman.elements.ConnectionElement;
import t3.utils.scripting.completion.engine.CompletionContext;
import t3.utils.scripting.completion.engine.CompletionEngine;
import t3.utils.scripting.completion.engine.ConnectionSettings;

/**
 * Computes completion proposals by passing the code to a {@link CompletionEngine}.
 */
public class EngineCompletionProcessor extends CompletionProposalBuilder {

    private CompletionEngine engine;

    public EngineCompletionProcessor(t3.utils.scripting.completion.engine.ConnectionSettings connectionSettings, CompletionEngine engine) {
        this.engine = engine;
        this.engine.setConnection(connectionSettings);
    }

    public void dispose() {
        if (engine != null) {
            engine.dispose();
            // Clearing the reference makes a second dispose call a no-op.
            engine = null;
        }
    }

    public ConnectionElement getRootElement() {
        return engine.getRootElement();
    }

    public void setRootElement(ConnectionElement rootElement) {
        this.engine.setRootElement(rootElement);
    }

    public void setConnection(ConnectionSettings connectionSettings) {
        this.engine.setConnection(connectionSettings);
    }

    public ConnectionSettings getConnection() {
        return engine.getConnection();
    }

    public ICompletionProposal[] computeProposals(String text, int startOffset, int endOffset) {
        return computeProposalsWithActivation(text, startOffset, endOffset, true);
    }

    public ICompletionProposal[] computeProposalsWithActivation(String text, int startOffset, int endOffset, boolean activateTips) {
        return computeProposalsFor("", text, startOffset, endOffset, activateTips);
    }

    /**
     * The engine sees injectPrefix plus the text from startOffset on, with the caret mapped into
     * that string. For example, a 40-character prefix with startOffset 100 and endOffset 130 gives
     * caret 70. The prefix length is passed on so createProposals can subtract it when mapping
     * offsets back to the document.
     */
    protected ICompletionProposal[] computeProposalsFor(String injectPrefix, String injectSuffix, int startOffset, int endOffset, boolean activateTips) {
        long start = System.currentTimeMillis();
        java.util.List<CompletionProposalItem> list = new java.util.ArrayList<>();

        // create the completion context
        CompletionContext context = engine.createContext(injectPrefix + injectSuffix.substring(startOffset), (injectPrefix.length() + endOffset) - startOffset);

        // and now add the context based stuff
        if (context != null) {
            list.addAll(createProposals(context, startOffset, injectPrefix.length(), activateTips));

            // sort 'em
            list.sort(proposalComparator());
        }
        // Elapsed time covers both context creation and proposal building.
        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - start) + "ms");
        return list.toArray(new ICompletionProposal[list.size()]);
    }

    public IContextInformation[] computeContextInfo(String text, int startOffset, int endOffset) {
        // Always empty, because this processor computes no context information.
        return new IContextInformation[0];
    }

    public void invalidateContext() {
        if (engine != null) {
            engine.invalidate();
        }
    }
}
