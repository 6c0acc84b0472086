/*
 * Passes the compare tool kind and the compare-and-sync feature to ToolListener.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class CompareListener extends ToolListener {
    CompareListener() {
        super(ToolKind.COMPARE, AppFeature.COMPARE_AND_SYNC);
    }
}
