/*
 * Hosts one schema analysis per tab: the options page collects the sample settings, run() builds a
 * SchemaAnalyzer from them and runs it on a daemon thread, and finished() brings the outcome back
 * on the UI thread into the tree viewer. The analyzer field is the shared state: set when a run
 * starts and cleared by finished(), it makes the Run button act as Stop. refreshSource() keeps the
 * label above the page in step with the page's dirty flag and the shown results.
 */
package analysis.ui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisSettings;
import t3.analysis.SchemaAnalyzer;
import t3.analysis.model.ElementRef;
import t3.utils.connman.MongoConnection2;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * The schema explorer: the options page and a Run button on the left, the result tree on the
 * right. Run validates the page and analyses the source off the UI thread; pressed again while
 * running it stops the analysis.
 */
public class AnalysisView extends Composite {

	final Composite container;
	final AnalysisSettings settings;
	final AnalysisOptionsPage page;
	final TreeViewer viewer;
	final Button runButton;
	private final Label sourceLabel;
	/**
	 * Non-null while an analysis runs; the dispose listener also cancels it through this field.
	 */
	private SchemaAnalyzer analyzer;

	/** Opens a closable "Schema" tab on the collection and selects it. */
	public static AnalysisView open(CTabFolder folder, MongoConnection2 connection, String database, String collection) {
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		item.setText("Schema: " + database + "." + collection);
		AnalysisView view = new AnalysisView(folder, new AnalysisSettings(connection, database, collection));
		item.setControl(view);
		// Disposing the tab item disposes the view, which cancels a running analysis through the
		// view's own dispose listener.
		item.addDisposeListener(e -> view.dispose());
		folder.setSelection(item);
		return view;
	}

	public AnalysisView(Composite parent, AnalysisSettings settings) {
		super(parent, SWT.NONE);
		this.settings = settings;
		setLayout(LayoutFactory.swtDefaults().columns(2).create());
		container = new Composite(this, SWT.NONE);
		container.setLayoutData(LayoutDataFactory.fillDefaults().grab(false, true).create());
		container.setLayout(LayoutFactory.fillDefaults().create());
		sourceLabel = new Label(container, SWT.NONE);
		page = AnalysisOptionsPage.create(this, settings);
		page.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
		runButton = new Button(container, SWT.PUSH);
		runButton.setText("Run");
		runButton.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		runButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> run()));

		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		Tree tree = viewer.getTree();
		tree.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
		tree.setHeaderVisible(true);
		String[] titles = { "Field", "Type(s)", "Count", "% of documents" };
		int[] widths = { 220, 220, 80, 110 };
		for (int i = 0; i < titles.length; i++) {
			// Field and type columns hold left-aligned text; count and percentage are
			// right-aligned numbers.
			TreeColumn column = new TreeColumn(tree, i < 2 ? SWT.LEFT : SWT.RIGHT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		viewer.setContentProvider(new AnalysisTreeContentProvider());
		viewer.setLabelProvider(new AnalysisTreeLabelProvider());
		addDisposeListener(e -> {
			if (analyzer != null)
				analyzer.cancel();
		});
		refreshSource();
	}

	/** Shows the source and whether the shown results predate the current options. */
	public void refreshSource() {
		String text = settings + " on " + settings.getConnection().getName()
				+ settings.getServerVersion().map(v -> " (server " + v + ")").orElse("");
		// page is still null while AnalysisOptionsPage.create builds the page, as the field is
		// assigned only after it returns; the stale hint appears only once results are shown.
		if (page != null && page.dirty && viewer.getInput() != null)
			text += "\nOptions changed: press Run to refresh the results";
		sourceLabel.setText(text);
		container.layout();
	}

	void run() {
		// A press while running only requests the stop; the button returns to Run when the worker
		// reports back through finished().
		if (analyzer != null) {
			analyzer.cancel();
			return;
		}
		if (!page.validateInput())
			return;
		// The worker uses this local reference, so clearing the field in finished() does not touch
		// the analyzer that is running.
		SchemaAnalyzer run = analyzer = new SchemaAnalyzer(settings, page.getSampleMode(), page.getDocumentLimit(), page.getQuery(),
				page.getSortOrder(), page.isOmitElements());
		// Cleared at the start of the run so options changed during the run mark the new results
		// stale again.
		page.dirty = false;
		runButton.setText("Stop");
		Thread thread = new Thread(() -> {
			try {
				ElementRef result = run.run();
				// Outcomes reach the widgets only through asyncExec, since SWT widgets may be
				// touched only on the UI thread.
				UiThread.asyncExec(() -> finished(result, null));
			} catch (InterruptedException e) {
				// A cancelled run passes neither result nor error, so the previous results stay in
				// the tree.
				UiThread.asyncExec(() -> finished(null, null));
			} catch (RuntimeException e) {
				UiThread.asyncExec(() -> finished(null, e));
			}
		}, "schema-analysis");
		// A daemon thread does not keep the JVM alive if the application exits during an analysis.
		thread.setDaemon(true);
		thread.start();
	}

	private void finished(ElementRef result, RuntimeException error) {
		// Cleared before the disposed check so the state is reset even when the tab was closed
		// during the run.
		analyzer = null;
		if (isDisposed())
			return;
		runButton.setText("Run");
		if (error != null) {
			Logger.error(error, "Schema analysis of {} failed", settings);
			MessageBox.showException(getShell(), "Analysis failed", error);
		} else if (result != null) {
			viewer.setInput(result);
			viewer.expandToLevel(2);
		}
		refreshSource();
	}
}
