package t3.dataman.gui;

import t3.utils.ToolKind;

/**
 * Toolbar entry for ToolKind.IMPORT; no feature is passed, unlike the feature-bound tools.
 */
class ImportListener extends ToolListener {
    ImportListener() {
        super(ToolKind.IMPORT, null);
    }
}
