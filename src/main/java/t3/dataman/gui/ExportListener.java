/*
 * Passes the export tool kind and no feature to ToolListener.
 */
package t3.dataman.gui;

import t3.utils.ToolKind;

class ExportListener extends ToolListener {
    ExportListener() {
        super(ToolKind.EXPORT, null);
    }
}
