/*
 * Feeds a JFace tree viewer from the analysis result model: an ElementRef input yields its single
 * root node, and each node type supplies its children through its own accessor. Parent links and
 * the has-children test come from TreeNode itself, and the provider keeps no state, so dispose and
 * inputChanged have nothing to do.
 */
package analysis.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.analysis.model.ElementGroup;
import t3.analysis.model.ElementRef;
import t3.analysis.model.LeafNode;
import t3.analysis.model.ResultGroup;
import t3.analysis.model.SourceGroup;
import t3.analysis.model.TreeNode;

public class AnalysisTreeContentProvider implements ITreeContentProvider {           

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof SourceGroup) {
            SourceGroup sourceGroup = (SourceGroup) element;
            // A relative source group shows the members of the group it refers to instead of its
            // own child nodes, and no children when that group is null.
            if (sourceGroup.isRelative()) {
                ElementGroup relativeTo = sourceGroup.getRelativeGroup();
                if (relativeTo != null) {
                    return relativeTo.getMembers().toArray();
                } else {
                    return new Object[0];
                }
            } else {
                return sourceGroup.getChildNodes().toArray();
            }
        } else if (element instanceof ElementGroup) {
            ElementGroup group = (ElementGroup) element;
            return group.getMembers().toArray();
        } else if (element instanceof ResultGroup) {
            ResultGroup group = (ResultGroup) element;
            return group.getResults().toArray();
        } else if (element instanceof LeafNode) {
            return ((LeafNode) element).getChildArray();
        }
        // Any other element type is treated as having no children.
        return new Object[0];
    }

    public Object getParent(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getParentNode();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // The answer comes from hasChildNodes, not from getChildren, so the two are computed
        // independently of each other.
        if (element instanceof TreeNode) 
            return ((TreeNode) element).hasChildNodes();

        return false;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof ElementRef) {
            // Any input that is not an ElementRef, including null, produces an empty tree.
            return new Object[] {((ElementRef) inputElement).rootNode};
        } else {
            return new Object[0];
        }
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
