package analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Marks the shown results stale when the sort field is left; validateInput reads the sort. */
class SortFocusAdapter extends FocusAdapter {

	final AnalysisOptionsPage page;

	SortFocusAdapter(AnalysisOptionsPage page) {
		this.page = page;
	}

	@Override
	public void focusLost(FocusEvent e) {
		page.dirty = true;
		page.host.refreshSource();
	}
}
