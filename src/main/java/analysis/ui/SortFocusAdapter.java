package analysis.ui;

/** Marks the shown results stale when the sort field is left; validateInput reads the sort. */
class SortFocusAdapter extends LimitFocusAdapter {

	/**
	 * Behaves exactly like LimitFocusAdapter; only the type differs.
	 */
	SortFocusAdapter(AnalysisOptionsPage page) {
		super(page);
	}
}
