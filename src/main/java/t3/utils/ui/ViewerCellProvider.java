package t3.utils.ui;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/** One object giving both the text and the editor of one column. */
public abstract class ViewerCellProvider extends EditingSupport {

  protected ViewerCellProvider(ColumnViewer viewer) {
    super(viewer);
  }

  /** The text shown in the cell of this row. */
  public abstract String getText(Object row);

  public CellLabelProvider getLabelProvider() {
    // Each call returns a new label provider that asks this object for the text.
    return new ColumnLabelProvider() {
      @Override
      public String getText(Object row) {
        return ViewerCellProvider.this.getText(row);
      }
    };
  }
}
