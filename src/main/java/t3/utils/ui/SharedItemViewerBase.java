package t3.utils.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of shared items: column 0 is the item name, the other (status) column is drawn and edited
 * by the cell provider. The input (the model) is set once the subclass is fully constructed.
 */
public abstract class SharedItemViewerBase extends Composite {
  private final TreeViewer treeViewer;

  protected SharedItemViewerBase(Composite parent, Object model) {
    super(parent, SWT.NONE);
    setLayout(new FillLayout());
    treeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
    treeViewer.getTree().setHeaderVisible(true);
    treeViewer.getTree().setLinesVisible(true);
    // This runs inside the superclass constructor, before the subclass's field initializers.
    // Implementations of these factory methods must not rely on subclass fields.
    treeViewer.setContentProvider(createContentProvider());
    ViewerCellProvider cells = createCellProvider(treeViewer);
    for (int i = 0; i < getColumnCount(); i++) {
      TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
      // Column 0 is the name column, 260 wide. Every other column is a 180-wide status column.
      column.getColumn().setWidth(i == 0 ? 260 : 180);
      column.getColumn().setText(i == 0 ? "Name" : "Status");
      // All status columns share the one cell provider.
      column.setLabelProvider(i == 0 ? new ColumnLabelProvider() : cells.getLabelProvider());
      if (i > 0) {
        // Only status columns are editable. The name column is not.
        column.setEditingSupport(cells);
      }
    }
    // The subclass's fields are assigned only after this constructor returns.
    getDisplay().asyncExec(() -> {
      if (!treeViewer.getControl().isDisposed()) {
        treeViewer.setInput(model);
        treeViewer.expandAll();
      }
    });
  }

  protected abstract ViewerContentProvider createContentProvider();

  protected abstract ViewerCellProvider createCellProvider(TreeViewer treeViewer);

  protected abstract int getColumnCount();

  public TreeViewer getTreeViewer() {
    return treeViewer;
  }
}
