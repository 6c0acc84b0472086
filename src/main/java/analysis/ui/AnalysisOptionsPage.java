/*
 * Builds a panel where the user chooses which documents an analysis reads (all, first, last or, on
 * servers of version 3.2 or later, random), a document limit, a query, a sort order and whether
 * array elements are omitted. Widgets are built once from the AnalysisSettings, and
 * updateControlStates keeps the limit and sort fields enabled to match the chosen mode.
 * validateInput copies widget values into fields, and the getters return those fields. Pages are
 * looked up or registered through StatefulComponent so their widget state can be saved and
 * restored.
 */
package analysis.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.analysis.AnalysisSettings;
import t3.analysis.SampleMode;
import t3.utils.connman.version.ServerVersion;
import t3.utils.errors.QueryParseException;
import t3.utils.gui.LayoutUtils;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.query.parser.QueryParser;
import t3.utils.state.ComponentState;
import t3.utils.state.ComponentParams;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public final class AnalysisOptionsPage extends Composite implements StatefulComponent {

	/**
	 * Owning view: its container is this page's SWT parent, and the query field's focus listener
	 * calls its refreshSource.
	 */
	AnalysisView host;

	// Analysis
	private SampleMode sampleMode;
	protected boolean dirty = false;
	/**
	 * Filled in by validateInput; until a successful call the getters return these initial values
	 * (empty query and sort, limit 100, omit true).
	 */
	protected String query = "";
	protected String sortOrder = "";
	private int documentLimit = 100;
	private boolean omitElements = true;

	protected Text queryText;
	protected Text limitText;
	protected Text sortText;
	protected Combo analysisCombo;
	protected Button omitElementsButton;
	private Label sortDisabledLabel;

	private static final String pageName = "AnalysisOptionsPage";

	/**
	 * Returns the page already registered for this host and settings pair if StatefulComponent
	 * finds one, otherwise builds a new page and registers it, so repeated calls with the same
	 * arguments can share one page.
	 */
	public static AnalysisOptionsPage create(AnalysisView host, AnalysisSettings analysisOptions) {
		AnalysisOptionsPage page = null;
		ComponentParams params = new ComponentParams("parent", host, "source", analysisOptions);
		// Search for an existing instance
		page = (AnalysisOptionsPage) StatefulComponent.get(AnalysisOptionsPage.class, params);
		// None found - create a new page
		if (page == null) {
			page = new AnalysisOptionsPage(host, analysisOptions);
			page.register();
		}
		return page;
	}

	private AnalysisOptionsPage(AnalysisView host, AnalysisSettings analysisOptions) {
		// The page becomes a child of the host's container composite.
		super(host.container, SWT.NONE);
		
		this.host = host;
		setLayout(LayoutFactory.fillDefaults().create());
		buildControls(this, analysisOptions);
	}
	
	/**
	 * Builds the page from the "parent" and "source" entries of the init params; the state
	 * argument itself is not read here.
	 */
	private AnalysisOptionsPage(AnalysisOptionsState state, ComponentParams init) {
		this((AnalysisView) init.get("parent"), (AnalysisSettings) init.get("source"));
		// Widget values must be restored before updateControlStates, because that method derives
		// the mode and field enablement from the combo's current selection.
		restoreState();
		updateControlStates();		
	}

	private void buildControls(Composite parent, AnalysisSettings analysisOptions) {
		// Document source controls
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
		composite.setLayout(LayoutFactory.swtDefaults().margins(8, 8, 5, 10).create());

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 5).create());
		label.setText("Analysis source:");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		composite = new Composite(composite, SWT.NONE);
		composite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).indent(0, 10).create());
		// Four columns keep the "Analyze" label, mode combo, limit field and "documents" label on
		// one row.
		composite.setLayout(LayoutUtils.gridLayout(4));

		(label = new Label(composite, SWT.NONE)).setText("Analyze");

		analysisCombo = (Combo) WidgetFactory.COMBO.create(composite);
		analysisCombo.addSelectionListener(new SampleModeSelectionListener(this));

		limitText = (Text) WidgetFactory.TEXT.create(composite);
		limitText.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Matches the documentLimit field's initial value of 100.
		limitText.setText("100");
		limitText.addFocusListener(new LimitFocusAdapter(this));
		registerWidget(limitText, "documentLimit");

		label = new Label(composite, SWT.NONE);
		label.setText("documents");
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		UiThread.addSeparator(parent);

		// Analysis options
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).create());
		composite.setLayout(LayoutFactory.swtDefaults().margins(8, 8, 5, 8).create());

		label = new Label(composite, SWT.NONE);
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 5).create());
		label.setText("Analysis options:");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		omitElementsButton = new Button(composite, SWT.CHECK);
		omitElementsButton.setText("Omit individual array elements");
		omitElementsButton.setLayoutData(
				LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(4, 1).indent(0, 10).grab(true, false).create());
		omitElementsButton.setSelection(true);
		registerWidget(omitElementsButton, "omitElements");

		omitElementsButton.addSelectionListener(new OmitElementsSelectionListener(this));

		// Query option: allow user to specify a query to apply on the documents to be
		// returned by the analysis
		label = new Label(composite, SWT.NONE);
		label.setText("Base analysis on the following query:");
		label.setLayoutData(LayoutDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).indent(0, 20)
				.create());

		composite = new Composite(composite, SWT.NONE);
		composite.setLayoutData(LayoutDataFactory.fillDefaults().span(4, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		composite.setLayout(LayoutFactory.swtDefaults().margins(5, 5, 5, 5).columns(2).create());

		// "Query Criteria:" label
		label = new Label(composite, SWT.NONE);
		label.setText("Query Criteria:");
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
		queryText = (Text) WidgetFactory.TEXT.create(composite);
		queryText.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		// A settings object with no query shows "{}", so an untouched field still passes the query
		// parse in validateInput.
		queryText.setText(analysisOptions.getQuery().orElse("{}"));
		// Refresh the analysis source when the query field gains focus
		queryText.addFocusListener(new SourceRefreshFocusAdapter(this));

		registerWidget(queryText, "txtQuery");

		label = new Label(composite, SWT.NONE);
		label.setText("Sort Order:");
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
		sortText = (Text) WidgetFactory.TEXT.create(composite);
		sortText.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		sortText.setText(analysisOptions.getSortOrder().orElse("{}"));
		sortText.addFocusListener(new SortFocusAdapter(this));

		registerWidget(sortText, "txtSort");

		// Message
		label = new Label(composite, SWT.NONE);
		label.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());

		sortDisabledLabel = new Label(composite, SWT.NONE);
		sortDisabledLabel.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		sortDisabledLabel.setText("The sort field is disabled because of the random option");
		sortDisabledLabel.setVisible(false);

		// Populate the analysis mode dropdown box and select
		analysisCombo.add("All (matching)");
		analysisCombo.add("First");
		analysisCombo.add("Last");
		// A missing server version counts as older: no "Random" entry is added and "First" is
		// selected; a server reporting 3.2 or later gets "Random" selected by default.
		if (analysisOptions.getServerVersion().map(version -> version.isAtLeast(ServerVersion.of(3, 2))).orElse(false)) {
			analysisCombo.add("Random");
			// Index 3 is the fourth entry added, "Random", which selectedSampleMode maps to
			// RANDOM_DOCS; the sort field is disabled because random sampling ignores the sort
			// order.
			analysisCombo.select(3);
			sampleMode = SampleMode.RANDOM_DOCS;
			sortText.setEnabled(false);
			sortDisabledLabel.setVisible(true);
		} else {
			analysisCombo.select(1);
			sampleMode = SampleMode.FIRST_DOCS;
		}

		registerWidget(analysisCombo, "analysisLimit");
	}

	/**
	 * Updates the individual control states from the selected sample mode
	 */
	final void updateControlStates() {
		sampleMode = selectedSampleMode();
		// For example, "All (matching)" disables the limit field while keeping sort enabled, and
		// "Random" enables the limit but disables sort and shows the notice label.
		limitText.setEnabled(sampleMode != SampleMode.ALL_DOCS);
		sortText.setEnabled(sampleMode != SampleMode.RANDOM_DOCS);
		sortDisabledLabel.setVisible(!sortText.getEnabled());		
	}
	
	private SampleMode selectedSampleMode() {
		// Indices follow the order of the add calls in buildControls; a selection index of -1
		// (nothing selected) falls to the default and yields ALL_DOCS.
		switch (analysisCombo.getSelectionIndex()) {
		case 0:
			return SampleMode.ALL_DOCS;
		case 1:
			return SampleMode.FIRST_DOCS;
		case 2:
			return SampleMode.LAST_DOCS;
		case 3:
			return SampleMode.RANDOM_DOCS;
		default:
			return SampleMode.ALL_DOCS;
		}
	}

	boolean validateInput() {

		// The fields are assigned before parsing, so after a failed validation they hold the
		// rejected text.
		query = queryText.getText();
		sortOrder = sortText.getText();

		// Check that the query and sort order are valid
		QueryParser parser = new QueryParser();
		try {
			parser.parse(query, false);
		} catch (QueryParseException ex) {
			MessageBox.showException(getShell(), "Invalid Query", ex);
			queryText.setFocus();
			// An empty selection at the error position places the caret where the parser stopped.
			queryText.setSelection(ex.getPosition(), ex.getPosition());
			return false;
		}
		
		// Sort order is not used or validated when random mode is selected
		if (sampleMode != SampleMode.RANDOM_DOCS) {
			// This check reads the sampleMode field as last set by buildControls or
			// updateControlStates, not a fresh read of the combo.
			try {
				parser.parse(sortOrder, false);
			} catch (QueryParseException ex) {
				MessageBox.showException(getShell(), "Invalid Sort", ex);
				sortText.setFocus();
				sortText.setSelection(ex.getPosition(), ex.getPosition());
				return false;
			}
		}
		// Document processing options
		omitElements = omitElementsButton.getSelection();

		// No limit required when sample mode is ALL_DOCS
		if (sampleMode != SampleMode.ALL_DOCS) {
			// Number of documents
			try {
				// In ALL_DOCS mode this parse is skipped and documentLimit keeps whatever value it
				// already had.
				documentLimit = Integer.parseInt(limitText.getText());				
			} catch (NumberFormatException ex) {
				MessageBox.showErrorWithCause(getShell(), "Invalid Limit", "Invalid number of documents",	ex);
				limitText.setFocus();
				return false;
			}
			// For example, "0" or "-5" parse as integers but are rejected here, while "abc" or ""
			// already failed in parseInt.
			if (documentLimit <= 0) {
				MessageBox.showError(getShell(), "Invalid Limit", "Invalid number of documents");
				limitText.setFocus();
				return false;
			}
			// For example, 2000000 is accepted for FIRST or LAST but rejected for RANDOM; exactly
			// 1000000 passes in every mode.
			if (documentLimit > 1000000 && sampleMode == SampleMode.RANDOM_DOCS) {
				MessageBox.showError(getShell(), "Invalid Limit",	"For random sampling, the limit cannot exceed 1,000,000");
				limitText.setFocus();
				return false;
			}
		}
		// All valid
		return true;
	}

	public SampleMode getSampleMode() {
		return sampleMode;
	}

	public String getQuery() {
		return query;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public int getDocumentLimit() {
		return documentLimit;
	}

	public boolean isOmitElements() {
		return omitElements;
	}

	public void setQuery(String query) {
		// Only the field changes, not queryText, so the next validateInput replaces this value
		// with the text field's contents.
		this.query = query;
	}
	
	// For state persistence

	public static String getSubordinateStateKey() {
		return "analysisOptionsPage";
	}

	/**
	 * A fresh AnalysisOptionsState is filled by saveState and returned; getState delegates here.
	 */
	public final AnalysisOptionsState createState() {
		AnalysisOptionsState state = new AnalysisOptionsState();
		saveState(state);
		return state;
	}

	@Override
	public ComponentState getState() {
		return createState();
	}

	/** Public here, else create()'s page.register() links to SWT's package-private Control.register(). */
	@Override
	public void register() {
		StatefulComponent.super.register();
	}
}
