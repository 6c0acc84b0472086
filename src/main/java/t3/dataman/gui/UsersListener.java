package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class UsersListener extends ToolListener {
    UsersListener() {
        super(ToolKind.USERS, AppFeature.USERS_TAB);
    }
}
