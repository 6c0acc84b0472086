/*
 * Adapts an EngineCompletionProcessor to JFace content assist. Each request invalidates the
 * delegate's context and shows a wait cursor. It then runs the delegate through
 * BackgroundTasks.runAndWait and restores an I-beam cursor afterwards. Proposals are returned only
 * if the widget is still alive and focused with the caret at the requested offset, so results for
 * a moved caret are dropped. The offset supplier marks where the code handed to the delegate
 * begins.
 */
package t3.dataman.mongodb.completion;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.mongodb.app.BackgroundTasks;
import t3.utils.swt.UiThread;

/**
 * A content assist processor that computes completion proposals through an {@link EngineCompletionProcessor}
 * delegate while showing a busy cursor.
 */
public class WaitCursorCompletionProcessor extends BaseContentAssistProcessor {

    private EngineCompletionProcessor delegate;
    /**
     * Set to 'true' to cancel the running task
     */
    AtomicBoolean cancelRequested = new AtomicBoolean(false);

    public WaitCursorCompletionProcessor(EngineCompletionProcessor delegate, boolean autoActivation) {
        this(delegate, autoActivation, () -> 0);
    }

    public WaitCursorCompletionProcessor(EngineCompletionProcessor delegate, boolean autoActivation, Supplier<Integer> offsetSupplier) {
        super(autoActivation, offsetSupplier);
        this.delegate = delegate;
    }

    public void cancelRequest() {
        // The flag already handed to a running task is set first, and then a fresh one replaces it
        // so the next request starts uncancelled.
        cancelRequested.set(true);
        cancelRequested = new AtomicBoolean(false);
    }

    public void invalidateCompletion() {
        if (delegate != null) {
            delegate.invalidateContext();
        }
    }

    private void showBusyCursor(Composite control) {
        if (UiThread.isDisposed(control)) {
            return;
        }

        // Every shell is reset to an arrow cursor first, so only the text control shows the wait
        // cursor.
        for (Shell shell : Display.getDefault().getShells()) {
            shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
        }
        control.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    }

    private void resetCursor(Composite control) {
        if (UiThread.isDisposed(control)) {
            return;
        }

        control.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_IBEAM));
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
        invalidateCompletion();
        showBusyCursor(viewer.getTextWidget());
        // Starts as an empty array, so a failed task still yields a non-null result.
        final AtomicReference<ICompletionProposal[]> result = new AtomicReference<>(new ICompletionProposal[0]);
        // The offset and the text are captured here on the UI thread, because SWT widgets may not
        // be read from the background task.
        final int srcOffset = offsetSupplier.get();
        final String code = viewer.getTextWidget().getText();
        // Receives the current flag object, so a cancelRequest made while the task runs still
        // reaches it after the field has been replaced.
        BackgroundTasks.runAndWait(
                () -> {
                    // do completion
                    ICompletionProposal[] proposals = new ICompletionProposal[0];
                    try {
                        proposals = delegate.computeProposals(code, srcOffset, offset);
                    } catch (Exception e1) {
                        Logger.error(e1, "Failed to compute completion proposals");
                    }
                    result.set(proposals);
                },
                // cancel request
                cancelRequested,
                10
        );
        resetCursor(viewer.getTextWidget());

        // The widget may have been disposed or edited while the task ran, so all three checks are
        // made after it returns.
        if (!UiThread.isDisposed(viewer.getTextWidget())
                && viewer.getTextWidget().isFocusControl()
                && viewer.getTextWidget().getCaretOffset() == offset) {
            return result.get();
        }
        return new ICompletionProposal[0];
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        IContextInformation[] result = new IContextInformation[0];
        try {
            int srcOffset = offsetSupplier.get();
            String code = viewer.getTextWidget().getText();
            // The delegate's failures are logged and an empty array is returned.
            result = delegate.computeContextInfo(code, srcOffset, offset);
        } catch (Exception e) {
            Logger.error(e, "Failed to compute context informations");
        }
        return result;
    }

    /**
     * Later requests use the new delegate, and the old one is not disposed here.
     */
    public void setDelegate(EngineCompletionProcessor delegate) {
        this.delegate = delegate;
    }
}
