package t3.dataman.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Updates the dialog's field states when the capped option is toggled. */
class CappedSelectionListener extends SelectionAdapter {
	final AddCollectionDialog owner;

	CappedSelectionListener(AddCollectionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateFieldStates();
	}
}
