package app.share.notify;

import java.util.List;

/** The root items (SharedTreeItem) a SharedItemViewer shows. */
public class ShareListModel {
  private final List items;

  /**
   * The list is kept as given, not copied, so the caller's later changes show in the viewer.
   */
  public ShareListModel(List inputData) {
    this.items = inputData;
  }

  public List getItems() {
    return items;
  }
}
