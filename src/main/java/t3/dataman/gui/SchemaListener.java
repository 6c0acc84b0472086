package t3.dataman.gui;

import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

/** Opens the schema explorer on the collection selected in the navigator. */
class SchemaListener extends ToolListener {
    SchemaListener() {
        super(ToolKind.SCHEMA, AppFeature.SCHEMA_EXPLORER);
    }

    @Override
    void open(SelectionEvent e) {
        // Acts on whatever node the navigator has selected at the moment of the click.
        GlobalToolBar.appWindow.analyzeSchema(GlobalToolBar.appWindow.getNavigator().getSelectedNode());
    }
}
