package t3.utils.gui.images;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageCache;
import t3.utils.gui.theming.ThemeState;

/** Shared icon images (callers must not dispose them); the dark variant in dark mode when it exists. */
public class IconProvider {

    public static Image getImage(IconResources icon) {
        String dark = icon.darkPath();
        // The dark file is checked first; without that, a missing dark file would load the
        // placeholder instead of the light icon.
        return ImageCache.load(ThemeState.INSTANCE.isDarkMode() && ImageCache.exists(dark) ? dark : icon.path());
    }
}
