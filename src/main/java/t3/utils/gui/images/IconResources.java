package t3.utils.gui.images;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageCache;
import t3.utils.gui.icons.ToolbarIcon;

/**
 * The program's icons and images. Each lives at {@code t3/utils/gui/images/<name>.png}, with an
 * optional dark-mode variant under {@code dark/}; a missing file shows the blank placeholder.
 */
public enum IconResources {
    // registration and trial dialogs
    RegistrationWarning, CogWheel, Help, GenerateDocumentation,
    RegistrationGetStartedMan, RegistrationGetStartedLicense, RegistrationGetStartedFireworks,
    GlobalToolBarCollection, GlobalToolBarVisualQueryBuilder, GlobalToolBarAggregation, GlobalToolBarImport,
    GlobalToolBarExport, GlobalToolBarTasks, GlobalToolBarSQLQuery, GlobalToolBarSQLImportExport,
    GlobalToolBarQueryCode, GlobalToolBarSchema, GlobalToolBarDCS, GlobalToolBarSQLMigration2,
    GlobalToolBarSQLMigration, GlobalToolBarDataMasking, GlobalToolBarReschema, GlobalToolBarKerberos,
    // code completion and navigator
    AutoCompletionAttributeA, AutoCompletionAttributeC, AutoCompletionAttributeE, AutoCompletionAttributeF,
    AutoCompletionAttributeI, AutoCompletionAttributeK, AutoCompletionAttributeL, AutoCompletionAttributeM,
    AutoCompletionAttributeO, AutoCompletionAttributeP, AutoCompletionAttributeT, AutoCompletionAttributeV,
    AutoCompletionWarning, AutoCompletionFunction, AutoCompletionScriptBlock, AutoCompletionNew,
    AutoCompletionGhost, AutoCompletionScriptGlobe, AutoCompletionScriptImport, AutoCompletionShellHelper,
    AutoCompletionHashtag, Code, Script, OpenConnectionsTreeFolder, OpenConnectionsTreeDatabase,
    OpenConnectionsTreeCollection, OpenConnectionsTreeCollectionTimeSeries;

    /**
     * A classpath path with no leading slash. E.g. Help gives t3/utils/gui/images/Help.png and
     * t3/utils/gui/images/dark/Help.png.
     */
    private static final String BASE = "t3/utils/gui/images/";

    /**
     * The constant name is the file name, so renaming a constant needs the image renamed too.
     */
    public String path() {
        return BASE + name() + ".png";
    }

    public String darkPath() {
        return BASE + "dark/" + name() + ".png";
    }

    /**
     * Goes through the same cache as the enum's icons, so the image is shared.
     */
    public static Image loadImage(String classpathPath) {
        return ImageCache.load(classpathPath);
    }

    /** Toolbar icons share the artwork of the same-named entries here. */
    public static String resourcePath(ToolbarIcon icon) {
        // Built from the toolbar name alone: it needs a file of that name, not an IconResources
        // constant, and looks up no dark variant.
        return BASE + icon.name() + ".png";
    }
}
