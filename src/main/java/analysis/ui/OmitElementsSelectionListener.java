package analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Marks the shown results stale; the flag itself is read by validateInput. */
class OmitElementsSelectionListener extends SelectionAdapter {

	final AnalysisOptionsPage page;

	OmitElementsSelectionListener(AnalysisOptionsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any selection event marks the results stale, whether or not the state ended up
		// different.
		page.dirty = true;
		page.host.refreshSource();
	}
}
