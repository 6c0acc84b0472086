package t3.sharing.api;

/**
 * Receives the sharing server's push events about the signed-in user's folder invitations and quick
 * shares; each carries the item's hex id. Called on the EventBus thread, one event at a time.
 */
public interface NotificationHandler {
  /**
   * May arrive for an item the lists already gave. The fetch by id gives null once the item is no
   * longer pending.
   */
  void onFolderInvitationReceived(String id);

  /** Accepted or declined elsewhere, revoked by the inviter, or expired. */
  void onFolderInvitationRemoved(String id);

  void onQuickShareReceived(String id);

  /** Handled elsewhere or withdrawn by the sender. */
  void onQuickShareRemoved(String id);
}
