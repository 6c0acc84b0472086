/*
 * Toolbar action that opens the roles tool when its feature is licensed.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class RolesListener extends ToolListener {
    RolesListener() {
        super(ToolKind.ROLES, AppFeature.ROLES_TAB);
    }
}
