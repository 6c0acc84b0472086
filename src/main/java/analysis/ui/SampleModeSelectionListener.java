package analysis.ui;

import org.eclipse.swt.events.SelectionEvent;

/** Follows a change of the sample mode combo and marks the shown results stale. */
class SampleModeSelectionListener extends OmitElementsSelectionListener {

	SampleModeSelectionListener(AnalysisOptionsPage page) {
		super(page);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The controls follow the new mode first; the parent then marks the results stale.
		page.updateControlStates();
		super.widgetSelected(e);
	}
}
