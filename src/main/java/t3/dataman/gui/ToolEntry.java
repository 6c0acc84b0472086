package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

/** A toolbar item's tool and the licence feature it needs (null: none). */
final class ToolEntry {
    /**
     * Both fields are final and fixed at construction.
     */
    private final ToolKind tool;
    private final AppFeature appFeature;

    ToolEntry(ToolKind tool, AppFeature appFeature) {
        this.tool = tool;
        this.appFeature = appFeature;
    }

    ToolKind getTool() {
        return tool;
    }

    AppFeature getAppFeature() {
        return appFeature;
    }
}
