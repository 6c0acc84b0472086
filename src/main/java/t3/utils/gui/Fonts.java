/*
 * Creates each font once per display and key, derived from the system font, and disposes them all
 * when that display is disposed.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/** Shared fonts per key and display, disposed with the display. Callers must not dispose them. */
public class Fonts {
    private static final Map<Display, Map<FontKey, Font>> CACHE = new HashMap<>();

    public static Font get(FontKey key, Display display) {
        // The first request for a display registers a dispose hook, which removes that display's
        // map and disposes each of its fonts.
        Map<FontKey, Font> fonts = CACHE.computeIfAbsent(display, d -> {
            d.disposeExec(() -> CACHE.remove(d).values().forEach(Font::dispose));
            return new HashMap<>();
        });
        // The font is the system font grown by the key's delta and given its style, e.g.
        // DIALOG_SWITCH_TO_FREE_TITLE_FONT is 6 points taller than the system font and bold.
        return fonts.computeIfAbsent(key, k -> FontDescriptor.createFrom(display.getSystemFont())
                .increaseHeight(k.heightDelta).setStyle(k.style).createFont(display));
    }

    public static Font getFont(FontKey key, Display display) {
        return get(key, display);
    }
}
