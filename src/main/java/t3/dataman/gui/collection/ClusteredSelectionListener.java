package t3.dataman.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the dialog's field states when the clustered option is toggled.
 */
class ClusteredSelectionListener extends SelectionAdapter {
  
  /**
   * Back-reference to the dialog whose option inputs are enabled or disabled.
   */
  final AddCollectionDialog owner;

  ClusteredSelectionListener(AddCollectionDialog owner) {
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // A selection event fires on both the newly selected and the deselected radio, so field states
    // are refreshed from all buttons.
    this.owner.updateFieldStates();
  }
}
