package t3.sharing.ui.tree;

/** A stable identity for a shared item, so a status chosen for it survives refreshes. */
public interface SharedItemKey {
  /** A value with value equality (here the item's path). */
  Object getKey();
}
