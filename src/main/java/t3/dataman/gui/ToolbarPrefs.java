package t3.dataman.gui;

import t3.utils.prefs.Preferences;
import t3.utils.swt.UiThread;

/** The toolbar's icon size and label setting, kept in the preferences. */
final class ToolbarPrefs {
    /**
     * These defaults apply until the setters change them; the setters also write the preferences.
     */
    static IconSize iconSize = IconSize.LARGE_ICONS;
    static boolean showLabels = true;

    /** True when no icons are shown (labels only). */
    static boolean isIconOnlyMode() {
        return iconSize == IconSize.NO_ICONS;
    }

    /** Icons can't be removed while labels are hidden. */
    static boolean isNoIconsLocked() {
        return !showLabels;
    }

    static boolean isShowLabels() {
        return showLabels;
    }

    /** Without icons the labels are forced on. */
    static void setIconSize(IconSize size) {
        iconSize = size;
        // The size is stored by its ordinal, so reordering the IconSize constants changes what
        // saved values mean.
        Preferences.instance().setIconSizeIndex(size.ordinal());
        if (size == IconSize.NO_ICONS)
            setShowLabels(true);
    }

    static void setShowLabels(boolean show) {
        // Labels can't be turned off while no icons are shown.
        showLabels = show || isIconOnlyMode();
        Preferences.instance().setShowLabels(showLabels);
    }

    /** Toolbar height for the icon size and labels. */
    static int getHeightHint() {
        // For example, an icon size of 32 with labels gives 32 + 20 + 10 = 62, before scaling.
        return UiThread.scale(iconSize.getSize() + (showLabels ? 20 : 0) + 10);
    }
}
