package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class ValueSearchListener extends ToolListener {
    ValueSearchListener() {
        super(ToolKind.VALUE_SEARCH, AppFeature.VALUE_SEARCH);
    }
}
