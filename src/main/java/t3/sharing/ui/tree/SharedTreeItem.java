package t3.sharing.ui.tree;

import java.util.ArrayList;
import java.util.List;

/** A node of a team-sharing resource tree: a folder or a resource. Its key is its path. */
public class SharedTreeItem implements SharedItemKey {
  private final SharedTreeItem parent;
  private final String name;
  private final boolean folder;
  private final List<SharedTreeItem> children = new ArrayList<>();

  /** Adds the new item to its parent's children (parent null: a root). */
  public SharedTreeItem(SharedTreeItem parent, String name, boolean folder) {
    this.parent = parent;
    this.name = name;
    this.folder = folder;
    if (parent != null) {
      // The child registers itself, so adding it to the children again would list it twice.
      parent.children.add(this);
    }
  }

  public SharedTreeItem getParent() {
    return parent;
  }

  public boolean isFolder() {
    return folder;
  }

  public List<SharedTreeItem> getChildren() {
    return children;
  }

  @Override
  public Object getKey() {
    // Recomputed on each call by walking up to the root. For example, root "a" with child "b"
    // gives "/a/b".
    return (parent == null ? "" : parent.getKey()) + "/" + name;
  }

  @Override
  public String toString() {
    return name;
  }
}
