package analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Asks the analysis view to refresh its source when the field gains focus
 */
class SourceRefreshFocusAdapter extends FocusAdapter {
	
	final AnalysisOptionsPage page;
	
	SourceRefreshFocusAdapter(AnalysisOptionsPage page) {
		this.page = page;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Runs on every focus gain, so each entry into the query field triggers a refresh.
		page.host.refreshSource();
	}
}
