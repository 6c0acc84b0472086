package t3.utils.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** The tree content of a SharedItemViewerBase: roots from its model, then children. */
public interface ViewerContentProvider extends ITreeContentProvider {
}
