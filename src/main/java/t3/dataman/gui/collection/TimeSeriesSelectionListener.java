package t3.dataman.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the dialog's field states when the time series option is toggled.
 */
class TimeSeriesSelectionListener extends SelectionAdapter {
  
  /**
   * Back-reference to the dialog so the time series inputs follow the radio selection.
   */
  final AddCollectionDialog owner;

  TimeSeriesSelectionListener(AddCollectionDialog owner) {
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Refreshes every option group, not only time series, because choosing one radio deselects the
    // others.
    this.owner.updateFieldStates();
    
  }

}
