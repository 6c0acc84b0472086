package t3.utils.ui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A column showing one value from a fixed list, edited with a combo. The value of a row is always
 * read (getElementValue) before any text is formatted for it, as subclasses may depend on that.
 */
public abstract class ShareLabelProviderBase extends ViewerCellProvider {
  private ComboBoxViewerCellEditor editor;

  protected ShareLabelProviderBase(ColumnViewer viewer) {
    super(viewer);
  }

  protected abstract Object getElementValue(Object row);

  protected abstract void setElementValue(Object row, Object value);

  protected abstract Object[] getElementValues(Object row);

  /** The text of a value (not of a row). */
  protected abstract String getElementText(Object value);

  @Override
  public String getText(Object row) {
    return getElementText(getElementValue(row));
  }

  @Override
  protected boolean canEdit(Object row) {
    // Every row can be edited.
    return true;
  }

  @Override
  protected CellEditor getCellEditor(Object row) {
    if (editor == null) {
      // Created once and reused for every row. The viewer's control must be a Composite.
      editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
      editor.setContentProvider(ArrayContentProvider.getInstance());
      editor.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(Object value) {
          // The combo entries show the same text as the cells.
          return getElementText(value);
        }
      });
    }
    // The result is not used. The call keeps the rule that a row's value is read before its
    // choices or any text.
    getElementValue(row);
    editor.setInput(getElementValues(row));
    return editor;
  }

  @Override
  protected Object getValue(Object row) {
    return getElementValue(row);
  }

  @Override
  protected void setValue(Object row, Object value) {
    setElementValue(row, value);
    // Refreshes the row so the cell shows the new value.
    getViewer().update(row, null);
  }
}
