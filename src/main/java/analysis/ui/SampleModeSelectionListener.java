package analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Follows a change of the sample mode combo and marks the shown results stale. */
class SampleModeSelectionListener extends SelectionAdapter {

	final AnalysisOptionsPage page;

	SampleModeSelectionListener(AnalysisOptionsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.updateControlStates();
		page.dirty = true;
		page.host.refreshSource();
	}
}
