/*
 * Checks that a tree of shared items shows each row's share status in its second column and lets
 * it be changed through a combo editor. Changes are collected in a status map keyed by the item's
 * path. A row that is not a shared item always shows "Skip", and edits to it are never recorded.
 */
package app.share.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import t3.sharing.ui.tree.SharedTreeItem;
import t3.testsupport.Ui;

class SharedItemViewerTest {

  @Test
  void statusColumnShowsShareStatusAndChoiceIsReadBack() {
    Shell shell = new Shell(Display.getDefault());
    // The finally block disposes the shell even when an assertion fails, so no open shell is left
    // behind for later tests.
    try {
      shell.setLayout(new FillLayout());
      // The folder has no parent. Both children attach to it through their first argument, which
      // is how the path "/Reports/Top customers" is formed.
      SharedTreeItem folder = new SharedTreeItem(null, "Reports", true);
      new SharedTreeItem(folder, "Monthly sales", false);
      SharedTreeItem top = new SharedTreeItem(folder, "Top customers", false);
      // The plain string stands for a row with no shared item behind it, so it has no key.
      SharedItemViewer viewer = new SharedItemViewer(shell, List.of(folder, "not a shared item"));
      shell.setSize(500, 300);
      shell.open();
      Tree tree = viewer.getTreeViewer().getTree();
      // Polls until both top-level rows and the folder's two children exist; reading cell text any
      // earlier would fail.
      Ui.waitUntil(() -> tree.getItemCount() == 2 && tree.getItem(0).getItemCount() == 2);
      TreeItem reports = tree.getItem(0);
      assertEquals("Keep existing folder", reports.getText(1));
      assertEquals("Keep existing", reports.getItem(0).getText(1));
      assertEquals("Skip", tree.getItem(1).getText(1)); // rows without a key are always CANCEL

      // Starts the editor on column 1 for a file row, which offers only the two file choices.
      viewer.getTreeViewer().editElement(top, 1);
      CCombo combo = Ui.find(tree, CCombo.class).get(0);
      assertEquals(List.of("Keep existing", "Skip"), List.of(combo.getItems()));
      combo.select(1);
      // A programmatic select fires no event, so DefaultSelection is sent to commit the choice, as
      // pressing Enter would.
      combo.notifyListeners(SWT.DefaultSelection, new Event());
      Ui.waitUntil(() -> "Skip".equals(reports.getItem(1).getText(1)));
      // Only the edited row is in the map, keyed by its path through its ancestors' names.
      assertEquals(Map.of("/Reports/Top customers", ShareStatus.CANCEL), viewer.getStatusMap());

      viewer.getTreeViewer().editElement("not a shared item", 1);
      combo.select(0);
      combo.notifyListeners(SWT.DefaultSelection, new Event());
      assertEquals(1, viewer.getStatusMap().size()); // dropped
      assertEquals("Skip", tree.getItem(1).getText(1));
    } finally {
      shell.dispose();
    }
  }
}
