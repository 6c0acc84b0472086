/*
 * Composite filled by a SourceViewer whose vertical ruler shows line numbers. Its presentation
 * reconciler re-scans changed text with a rule-based scanner built from the language's keywords.
 * The viewer is configured before a document is set, and the text accessors read and write that
 * document.
 */
package t3.utils.editor.widgets;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.EditorLanguage;

/**
 * Multi-line code editor (a jface.text SourceViewer, auto-indenting) with a line-number ruler and
 * highlighting for its language. Every caller passes options 1030; they are not read.
 */
public class CodeEditor extends Composite {

    private final SourceViewer viewer;

    public CodeEditor(Composite parent, int style, EditorLanguage language, int options) {
        super(parent, style);
        setLayout(new FillLayout());
        final CompositeRuler ruler = new CompositeRuler();
        // Decorator index 0 places the line numbers first in the ruler.
        ruler.addDecorator(0, new LineNumberRulerColumn());
        viewer = new SourceViewer(this, ruler, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.configure(new SourceViewerConfiguration() {
            @Override
            public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
                final PresentationReconciler reconciler = new PresentationReconciler();
                final DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner(language));
                // The document has no partitioner, so all text is of the default content type and
                // one damager and repairer cover it.
                reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
                reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
                return reconciler;
            }
        });
        viewer.setDocument(new Document());
        // JFace's text font gives the editor a fixed-width look.
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
    }

    private RuleBasedScanner scanner(EditorLanguage language) {
        final IToken string = token(SWT.COLOR_DARK_GREEN, SWT.NORMAL);
        final IToken number = token(SWT.COLOR_DARK_BLUE, SWT.NORMAL);
        // Words not in the keyword list get Token.UNDEFINED. The whole identifier is still
        // consumed, so "ObjectIdX" is not partly coloured as ObjectId.
        final WordRule words = new WordRule(new IWordDetector() {
            @Override
            public boolean isWordStart(char c) {
                return Character.isJavaIdentifierStart(c);
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c);
            }
        }, Token.UNDEFINED);
        final IToken keyword = token(SWT.COLOR_DARK_MAGENTA, SWT.BOLD);
        language.getKeywords().forEach(word -> words.addWord(word, keyword));
        final RuleBasedScanner scanner = new RuleBasedScanner();
        // Rules are tried in order. String rules come first, so keywords inside quotes keep the
        // string colour; both quote kinds end at the closing quote or the line end, and a
        // backslash escapes a quote.
        scanner.setRules(new IRule[] {new SingleLineRule("\"", "\"", string, '\\'),
                new SingleLineRule("'", "'", string, '\\'), new NumberRule(number), words});
        return scanner;
    }

    private IToken token(int systemColor, int fontStyle) {
        // System colours belong to the display and are not disposed here.
        return new Token(new TextAttribute(getDisplay().getSystemColor(systemColor), null, fontStyle));
    }

    public IDocument getDocument() {
        return viewer.getDocument();
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    public void setText(String text) {
        viewer.getDocument().set(text);
    }

    /** Selects from start to end (equal values place the caret) and scrolls it into view. */
    public void setSelectionRange(int start, int end) {
        // The viewer takes an offset and a length: (10, 15) selects 5 characters from offset 10.
        viewer.setSelectedRange(start, end - start);
        viewer.revealRange(start, end - start);
    }

    @Override
    public boolean setFocus() {
        // Returns false while the text widget is not yet created.
        return viewer.getTextWidget() != null && viewer.getTextWidget().setFocus();
    }
}
