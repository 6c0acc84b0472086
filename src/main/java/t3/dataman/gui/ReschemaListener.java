/*
 * Toolbar action that opens the reschema tool when its feature is licensed.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class ReschemaListener extends ToolListener {
    ReschemaListener() {
        super(ToolKind.RESCHEMA, AppFeature.RESCHEMA);
    }
}
