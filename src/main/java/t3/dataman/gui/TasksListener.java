/*
 * Toolbar action that opens the tasks tool when its feature is licensed.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class TasksListener extends ToolListener {
    TasksListener() {
        super(ToolKind.TASKS, AppFeature.TASKS);
    }
}
