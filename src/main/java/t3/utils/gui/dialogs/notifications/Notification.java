package t3.utils.gui.dialogs.notifications;

/**
 * A notification for {@link NotificationCenter#show(Notification, java.util.UUID)}: text, an optional
 * action link and whether it stays until the user closes it or takes the action.
 */
public class Notification {
    /**
     * Package-private so NotificationCenter can read them. The action link shows only when both
     * actionLabel and action are set; sticky skips the fade.
     */
    final NotificationLevel level;
    final String title;
    final String message;
    final String actionLabel;
    final Runnable action;
    final boolean sticky;

    public Notification(NotificationLevel level, String title, String message, String actionLabel, Runnable action, boolean sticky) {
        this.level = level;
        this.title = title;
        this.message = message;
        this.actionLabel = actionLabel;
        this.action = action;
        this.sticky = sticky;
    }
}
