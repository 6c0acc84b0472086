/*
 * Tree viewer of shared items with two columns that holds the chosen ShareStatus for each item
 * key. The content provider and ShareStatusLabelProvider both receive this viewer. The label
 * provider reads through findStatus and writes into statusByKey directly, and getStatusMap exposes
 * the same map to callers.
 */
package app.share.notify;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import t3.sharing.ui.tree.SharedItemKey;
import t3.utils.ui.SharedItemViewerBase;
import t3.utils.ui.ViewerCellProvider;
import t3.utils.ui.ViewerContentProvider;

public class SharedItemViewer extends SharedItemViewerBase {

  /**
   * Synchronized and insertion-ordered, so keys iterate in the order their statuses were first
   * set; an item with no entry counts as KEEP_EXISTING.
   */
  protected final Map statusByKey = Collections.synchronizedMap(new LinkedHashMap<>());

  public SharedItemViewer(Composite parent, List inputData) {
    super(parent, new ShareListModel(inputData));
  }

  @Override
  protected ViewerContentProvider createContentProvider() {
    return new ShareContentProvider(this);
  }

  @Override
  protected ViewerCellProvider createCellProvider(TreeViewer treeViewer) {
    return new ShareStatusLabelProvider(this, treeViewer);
  }

  @Override
  protected int getColumnCount() {
    return 2;
  }

  /**
   * Returns the live map rather than a copy; as with any synchronizedMap, iterating it from
   * several threads needs a lock on the map.
   */
  public Map getStatusMap() {
    return statusByKey;
  }

  /**
   * statusByKey can be null only if this is reached while the base constructor runs, before field
   * initializers. CANCEL is returned then, and for any element that is not a SharedItemKey.
   */
  final ShareStatus findStatus(Object element) {
    if (element instanceof SharedItemKey key && (statusByKey != null))
      return (ShareStatus) statusByKey.getOrDefault(key.getKey(), ShareStatus.KEEP_EXISTING);
    else
      return ShareStatus.CANCEL;
  }
}
