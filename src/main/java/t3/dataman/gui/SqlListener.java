/*
 * Toolbar action that opens the SQL query tool when its feature is licensed.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class SqlListener extends ToolListener {
    SqlListener() {
        super(ToolKind.SQL, AppFeature.SQL_QUERY);
    }
}
