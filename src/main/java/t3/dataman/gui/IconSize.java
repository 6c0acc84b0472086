package t3.dataman.gui;

/** Toolbar icon sizes; the preference stores the ordinal. */
public enum IconSize {
    /**
     * The preference stores the ordinal, so reordering these constants changes what stored values
     * mean.
     */
    LARGE_ICONS(32), SMALL_ICONS(16), NO_ICONS(0);

    private final int size;

    IconSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** Out of range: LARGE_ICONS. */
    public static IconSize fromInt(int index) {
        // A stored 1 gives SMALL_ICONS; -1 or 3 give LARGE_ICONS.
        return index >= 0 && index < values().length ? values()[index] : LARGE_ICONS;
    }
}
