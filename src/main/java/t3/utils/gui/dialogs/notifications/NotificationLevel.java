package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.graphics.RGB;

/** Chooses a notification's title and the colour of its accent strip. */
public enum NotificationLevel {
    INFO("Information", new RGB(0, 120, 215)),
    SUCCESS("Success", new RGB(16, 124, 16));

    /**
     * title heads the notification; color tints only its accent strip, not the text.
     */
    final String title;
    final RGB color;

    NotificationLevel(String title, RGB color) {
        this.title = title;
        this.color = color;
    }
}
