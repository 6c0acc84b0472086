/*
 * Label provider for a share-status column. It reads an item's ShareStatus through the owning
 * SharedItemViewer, writes edits back into that viewer's map, offers every ShareStatus as a
 * choice, and turns a status into display text. Resolving a status records the row as currentItem.
 * formatText then uses it to pick folder or non-folder wording, so text depends on which row was
 * resolved most recently.
 */
package app.share.notify;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.sharing.ui.tree.SharedItemKey;
import t3.sharing.ui.tree.SharedTreeItem;
import t3.utils.ui.ShareLabelProviderBase;

public class ShareStatusLabelProvider extends ShareLabelProviderBase {

  final SharedItemViewer owner;
  private SharedTreeItem currentItem;

  public ShareStatusLabelProvider(SharedItemViewer owner, ColumnViewer treeViewer) {
    super(treeViewer);
    this.owner = owner;
  }

  @Override
  protected Object getElementValue(Object element) {
    return resolveStatus(element);
  }

  @Override
  protected void setElementValue(Object element, Object currentValue) {
    storeStatus(element, (ShareStatus) currentValue);
  }

  @Override
  protected Object[] getElementValues(Object element) {
    return getStatusValues(element);
  }

  /**
   * A null status is shown as KEEP_EXISTING. Folder wording is used only when the last resolved
   * element was a folder SharedTreeItem, and a non-tree element leaves the previous currentItem in
   * place.
   */
  protected String formatText(ShareStatus status) {
    status = Objects.requireNonNullElse(status, ShareStatus.KEEP_EXISTING);
    if (currentItem == null || !currentItem.isFolder())
      return status.getTextToDisplay();
    else
      return status.getTextToDisplayFolder();
  }

  /**
   * Sets currentItem as a side effect before the lookup; formatText relies on this order.
   */
  protected ShareStatus resolveStatus(Object element) {
    if (element instanceof SharedTreeItem e) {
      currentItem = e;
    }
    return owner.findStatus(element);
  }

  /**
   * Writes straight into the viewer's map under the item's key; an element that is not a
   * SharedItemKey is ignored, so its edit is dropped.
   */
  protected void storeStatus(Object element, ShareStatus currentValue) {
    if (element instanceof SharedItemKey key)
      owner.statusByKey.put(key.getKey(), currentValue);
  }

  protected ShareStatus[] getStatusValues(Object element) {
    return ShareStatus.getValues();
  }

  /**
   * The element here is a ShareStatus value, not a row, which is why it is cast directly.
   */
  @Override
  protected String getElementText(Object element) {
    return formatText((ShareStatus) element);
  }
}
