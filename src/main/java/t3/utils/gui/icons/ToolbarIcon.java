package t3.utils.gui.icons;

/** Base names of the global toolbar's icons; IconResources.resourcePath gives their file. */
public enum ToolbarIcon {
    /**
     * Each name must match an image file base name: resourcePath does no lookup, so renaming a
     * constant changes the file read.
     */
    GlobalToolBarConnect, GlobalToolBarCollection, GlobalToolBarIntelliShell, GlobalToolBarSQL,
    GlobalToolBarAggregation, GlobalToolBarQueryProfiler, GlobalToolBarSearch, GlobalToolBarDCS,
    GlobalToolBarSchema, GlobalToolBarReschema, GlobalToolBarTasks, GlobalToolBarExport, GlobalToolBarImport,
    GlobalToolBarDataMasking, GlobalToolBarSQLMigration, GlobalToolBarUsers, GlobalToolBarRoles,
    GlobalToolBarFeedback, GlobalToolBarResumeTrial
}
