package analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Marks the shown results stale when the limit field is left; validateInput reads the limit. */
class LimitFocusAdapter extends FocusAdapter {

	final AnalysisOptionsPage page;

	LimitFocusAdapter(AnalysisOptionsPage page) {
		this.page = page;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Any focus loss marks the results stale, even when the value did not change.
		page.dirty = true;
		page.host.refreshSource();
	}
}
