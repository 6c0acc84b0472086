package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

/**
 * Toolbar entry for ToolKind.INTELLISHELL, tied to AppFeature.INTELLISHELL.
 */
class IntelliShellListener extends ToolListener {
    IntelliShellListener() {
        super(ToolKind.INTELLISHELL, AppFeature.INTELLISHELL);
    }
}
