/*
 * Passes the aggregate tool kind and the aggregation-editor feature to ToolListener.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class AggregateListener extends ToolListener {
    AggregateListener() {
        super(ToolKind.AGGREGATE, AppFeature.AGGREGATION_EDITOR);
    }
}
