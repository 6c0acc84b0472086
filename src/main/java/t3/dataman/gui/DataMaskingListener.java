/*
 * Passes the data-masking tool kind and feature to ToolListener.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class DataMaskingListener extends ToolListener {
    DataMaskingListener() {
        super(ToolKind.DATAMASKING, AppFeature.DATA_MASKING);
    }
}
