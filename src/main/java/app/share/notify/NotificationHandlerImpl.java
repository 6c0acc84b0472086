/*
 * Forwards the sharing server's invitation and quick share events to the ShareInvitationManager,
 * dropping any id that ObjectId.isValid rejects without a call.
 */
package app.share.notify;

import org.bson.types.ObjectId;

import t3.sharing.api.NotificationHandler;

/** Passes the sharing server's events to the manager; ids that are not ObjectIds are skipped. */
class NotificationHandlerImpl implements NotificationHandler {
  private final ShareInvitationManager manager;

  NotificationHandlerImpl(ShareInvitationManager manager) {
    this.manager = manager;
  }

  @Override
  public void onFolderInvitationReceived(String id) {
    if (ObjectId.isValid(id)) {
      // Received events hand the manager the id as text; removal events hand it a parsed ObjectId.
      manager.retrieveInvitationAndNotify(id);
    }
  }

  @Override
  public void onFolderInvitationRemoved(String id) {
    if (ObjectId.isValid(id)) {
      manager.deleteFolderInvitation(new ObjectId(id));
    }
  }

  @Override
  public void onQuickShareReceived(String id) {
    if (ObjectId.isValid(id)) {
      manager.retrieveQuickSharePreviewAndNotify(id);
    }
  }

  @Override
  public void onQuickShareRemoved(String id) {
    if (ObjectId.isValid(id)) {
      manager.deleteQuickShareContainer(new ObjectId(id));
    }
  }
}
