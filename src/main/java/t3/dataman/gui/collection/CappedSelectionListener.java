package t3.dataman.gui.collection;

/** Updates the dialog's field states when the capped option is toggled. */
class CappedSelectionListener extends ClusteredSelectionListener {
	/**
	 * All behaviour comes from ClusteredSelectionListener; only the type differs.
	 */
	CappedSelectionListener(AddCollectionDialog owner) {
		super(owner);
	}
}
