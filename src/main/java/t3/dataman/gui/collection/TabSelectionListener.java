package t3.dataman.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the dialog's button bar when the selected tab changes.
 */
class TabSelectionListener extends SelectionAdapter {
  
  /**
   * Back-reference used to refresh the Validate JSON button whenever a different tab is selected.
   */
  final AddCollectionDialog owner;
  
  TabSelectionListener(AddCollectionDialog owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Shows the Validate JSON button only on the storage engine and validator tabs.
    owner.updateButtonBarVisibility();
  }
}
