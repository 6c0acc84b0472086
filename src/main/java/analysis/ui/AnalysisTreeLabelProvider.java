/*
 * Supplies the text of the four result tree columns from a TreeNode; no column has an image, and
 * elements of any other class get empty text.
 */
package analysis.ui;

import java.util.Locale;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.analysis.model.TreeNode;

/** Columns of the result tree: field, type(s), count and share of the sampled documents. */
public class AnalysisTreeLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof TreeNode node))
			return "";
		// Column 3 and any higher index fall to the default branch; Locale.ROOT keeps a dot as
		// decimal separator, so 1 document of 3 reads "33.3 %".
		return switch (columnIndex) {
		case 0 -> node.getName();
		// Type names follow the order of the node's type map, which the analyzer fills sorted,
		// e.g. "Int32, String".
		case 1 -> String.join(", ", node.getTypes().keySet());
		case 2 -> String.valueOf(node.getCount());
		default -> String.format(Locale.ROOT, "%.1f %%", node.getPercentage());
		};
	}
}
