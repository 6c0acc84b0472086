/*
 * A JFace tree of open connections, their databases and their collections, built from Node
 * records. Children are fetched from the server each time the viewer asks and are sorted by name;
 * a listing error yields no children. The context menu is rebuilt on each show from the selected
 * node: database nodes offer adding a collection and stored functions, collection nodes offer
 * schema analysis, and other selections get an empty menu. MainWindow adds connections here and
 * closes them all when its shell is disposed.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoIterable;

import t3.dataman.gui.collection.CollectionCreator;
import t3.utils.connman.MongoConnection2;

/** The connection tree: open connections > databases > collections, with the node actions. */
public class Navigator {

    /** A tree node: a connection (database null), a database (collection null) or a collection. */
    public record Node(MongoConnection2 connection, String database, String collection) {
        @Override
        public String toString() {
            // Labels a node with its deepest non-null part.
            return collection != null ? collection : database != null ? database : connection.getName();
        }
    }

    final TreeViewer viewer;
    final List<MongoConnection2> connections = new ArrayList<>();
    private final MainWindow window;

    Navigator(Composite parent, MainWindow window) {
        this.window = window;
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // Fresh records are built on each call. Records with the same parts are equal, so
                // refresh, setExpandedState and setSelection can find nodes that were built
                // elsewhere.
                return connections.stream().map(c -> new Node(c, null, null)).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                Node n = (Node) parent;
                try {
                    // A connection node lists its database names, and a database node lists its
                    // collection names.
                    MongoIterable<String> names = n.database == null ? n.connection.getClient().listDatabaseNames()
                            : n.connection.getDatabase(n.database).listCollectionNames();
                    // Natural String order puts capitals first. For example, "orders", "Users" and
                    // "accounts" show as "Users", "accounts", "orders".
                    return names.into(new ArrayList<>()).stream().sorted()
                            .map(s -> n.database == null ? new Node(n.connection, s, null) : new Node(n.connection, n.database, s)).toArray();
                } catch (RuntimeException e) {
                    // A failed listing, such as an unreachable server, is logged and shows the
                    // node with no children.
                    Logger.warn(e, "Cannot list the children of {}", n);
                    return new Object[0];
                }
            }

            @Override
            public Object getParent(Object element) {
                Node n = (Node) element;
                // The parent is rebuilt by dropping the deepest part; a connection node has no
                // parent.
                return n.collection != null ? new Node(n.connection, n.database, null) : n.database != null ? new Node(n.connection, null, null) : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Answers without asking the server, so an empty database still shows an expand
                // arrow.
                return ((Node) element).collection == null;
            }
        });
        viewer.setLabelProvider(new LabelProvider());
        // getElements ignores the input and reads the field, so a refresh picks up connections
        // added later.
        viewer.setInput(connections);
        Menu menu = new Menu(viewer.getTree());
        menu.addListener(SWT.Show, e -> fillMenu(menu));
        viewer.getTree().setMenu(menu);
    }

    private void fillMenu(Menu menu) {
        // The old items are disposed first; otherwise each show would add another set.
        for (MenuItem item : menu.getItems())
            item.dispose();
        Node n = getSelectedNode();
        // With no selection, or with a connection node selected, the menu stays empty.
        if (n == null || n.database == null)
            return;
        if (n.collection == null) {
            item(menu, "Add Collection...", () -> addCollection(n));
            item(menu, "Stored Functions", () -> window.openFunctions(n.connection, n.database));
        } else {
            item(menu, "Analyze Schema", () -> new SchemaListener().widgetSelected(null));
        }
    }

    private static void item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** AddCollectionDialog on the database; a created collection is shown and selected. */
    void addCollection(Node database) {
        // An empty result means no collection was created, and the tree is left unchanged.
        String name = CollectionCreator.addCollection(viewer.getControl().getShell(), database.connection, database.database);
        if (name != null) {
            // Only this database's children are reloaded, and then the new collection is selected
            // and scrolled into view.
            viewer.refresh(database);
            viewer.setSelection(new StructuredSelection(new Node(database.connection, database.database, name)), true);
        }
    }

    void add(MongoConnection2 connection) {
        connections.add(connection);
        viewer.refresh();
        // Expanding the new connection lists its databases straight away, which queries the
        // server.
        viewer.setExpandedState(new Node(connection, null, null), true);
    }

    public void refresh() {
        viewer.refresh();
    }

    /** The selected node, or null. */
    public Node getSelectedNode() {
        // Returns the first element of the selection, or null when nothing is selected.
        return (Node) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    public List<MongoConnection2> getConnections() {
        // Returns the live list itself; MainWindow iterates it on dispose to close each
        // connection.
        return connections;
    }
}
