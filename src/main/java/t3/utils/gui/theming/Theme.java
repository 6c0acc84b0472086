/*
 * Looks up a colour in the dark or the light map, chosen by ThemeState, and turns it into an SWT
 * Color through ColorUtils. The light map is empty, so in light mode every lookup gives the
 * fallback.
 */
package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorUtils;

/** Named colours of the active theme; a key the theme does not define gives the caller's fallback. */
public class Theme {
    private static final Map<String, RGB> LIGHT = Map.of();
    private static final Map<String, RGB> DARK = Map.of(
            "smooth-border", new RGB(70, 70, 70),
            "background", new RGB(47, 47, 47),
            "input-background", new RGB(60, 60, 60),
            "foreground", new RGB(220, 220, 220),
            "toolbar-foreground", new RGB(220, 220, 220),
            "autocompletion-proposal-identifier", new RGB(220, 220, 220),
            "autocompletion-proposal-signature", new RGB(150, 150, 150),
            "autocompletion-proposal-match", new RGB(110, 160, 255));

    public static Color getColor(String key, RGB fallback) {
        // The RGB fallback is converted exactly like a colour found in the theme.
        RGB rgb = (ThemeState.INSTANCE.isDarkMode() ? DARK : LIGHT).getOrDefault(key, fallback);
        return ColorUtils.rgb(rgb.red, rgb.green, rgb.blue);
    }

    public static Color getColor(String key, Color fallback) {
        RGB rgb = (ThemeState.INSTANCE.isDarkMode() ? DARK : LIGHT).get(key);
        // Here a missing key returns the fallback Color as given, not rebuilt through ColorUtils.
        return rgb == null ? fallback : ColorUtils.rgb(rgb.red, rgb.green, rgb.blue);
    }
}
