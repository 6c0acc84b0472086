/*
 * Searches a widget tree for its first ToolBar in child order, going fully into each child
 * composite before moving to its next sibling.
 */
package t3.utils.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

public enum ControlLookup {
    INSTANCE;

    /** Depth-first search for the first ToolBar below the composite, or null. */
    public Control findToolBar(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar)
                return child;
            if (child instanceof Composite) {
                // A toolbar nested in an earlier child wins over a later sibling that is itself a
                // toolbar.
                Control found = findToolBar((Composite) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
