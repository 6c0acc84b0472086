package app.share.notify;

import t3.sharing.ui.tree.SharedTreeItem;
import t3.utils.ui.ViewerContentProvider;

/** Roots are the model's items, children a tree item's children. Reads only the viewer's input. */
public class ShareContentProvider implements ViewerContentProvider {

  /** Created during the owner's construction, so it keeps nothing of the owner. */
  public ShareContentProvider(SharedItemViewer owner) {
  }

  @Override
  public Object[] getElements(Object input) {
    // Any input other than a ShareListModel gives an empty tree.
    return input instanceof ShareListModel model ? model.getItems().toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object element) {
    return element instanceof SharedTreeItem item ? item.getChildren().toArray() : new Object[0];
  }

  @Override
  public Object getParent(Object element) {
    return element instanceof SharedTreeItem item ? item.getParent() : null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // Only a folder with at least one child gets an expander; an empty folder looks like a leaf.
    return element instanceof SharedTreeItem item && item.isFolder() && !item.getChildren().isEmpty();
  }
}
