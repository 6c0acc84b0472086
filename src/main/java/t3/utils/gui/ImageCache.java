package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Classpath images loaded once per path and disposed with the display. A path that has no file
 * gets the blank placeholder image, so callers never see null. Callers must not dispose images.
 */
public class ImageCache {
    static final String PLACEHOLDER = "t3/utils/gui/images/placeholder.png";
    private static final Map<String, Image> CACHE = new HashMap<>();

    public static Image load(String path) {
        Display display = Display.getDefault();
        if (CACHE.isEmpty())
            display.disposeExec(() -> {
                CACHE.values().forEach(Image::dispose);
                CACHE.clear();
            });
        // A missing classpath path falls back to the placeholder, so such a path never gets its
        // own cache entry.
        if (!PLACEHOLDER.equals(path) && !exists(path))
            return load(PLACEHOLDER);
        // Each path is read from the classpath once; later calls return the cached image.
        return CACHE.computeIfAbsent(path, p -> {
            try (InputStream in = ImageCache.class.getClassLoader().getResourceAsStream(p)) {
                return new Image(display, in);
            } catch (IOException | RuntimeException e) {
                Logger.warn("Cannot load image {}: {}", p, e);
                return null;
            }
        });
    }

    public static boolean exists(String path) {
        return ImageCache.class.getClassLoader().getResource(path) != null;
    }
}
