/*
 * Keeps the client-side lists of pending Team Sharing folder invitations and Quick Share requests,
 * fetched from ShareRemoteApi on background futures and announced once each as desktop
 * notifications. The two alreadyShown sets serve two roles: they filter out duplicate
 * notifications, and they are the data that listeners read. Those listeners are registered through
 * the add/remove callback methods and run after changes. Accepting or declining, one at a time or
 * in bulk, calls the remote API off the UI thread, updates the sets, reports the outcome on the UI
 * thread and logs analytics. setupEventHandler hands this instance to a NotificationHandlerImpl
 * registered on the EventBus.
 */
package app.share.notify;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.bookmarks.BookmarkResource;
import t3.dataman.gui.dialogs.ResourceAcceptDialog;
import t3.sharing.FolderInvitation;
import t3.sharing.QuickShareItem;
import t3.sharing.ResourceType;
import t3.sharing.api.EventBus;
import t3.sharing.api.NotificationHandler;
import t3.sharing.api.ShareRemoteApi;
import t3.sqlnosql.model.SqlConnection;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;
import t3.utils.resources.sharing.types.ShareActionType;
import t3.utils.resources.sharing.types.ShareDestination;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * A single-element enum, so INSTANCE is the one shared holder of both caches and both listener
 * sets for the whole application.
 */
public enum ShareInvitationManager {
  INSTANCE;

  /**
   * Copy-on-write sets: callbacks run on whichever thread fires the update, often a
   * CompletableFuture worker, while the UI thread registers, removes and iterates.
   */
  private final Set<Runnable> onQuickShareUpdate = new CopyOnWriteArraySet<>();
  private final Set<Runnable> onFolderInvitationsUpdate = new CopyOnWriteArraySet<>();
  /**
   * Invitations already notified; add() returning false is what suppresses a second notification,
   * so deduplication depends on FolderInvitation equality.
   */
  private final Set<FolderInvitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
  /**
   * Same role as alreadyShownInvitations, for Quick Share requests, and likewise keyed by
   * QuickShareItem equality.
   */
  private final Set<QuickShareItem> alreadyShownQuickShares = new CopyOnWriteArraySet<>();
  /**
   * Compared against a set's size just before a removal: at exactly this count the removal
   * triggers a fresh fetch instead of only running the listeners.
   */
  public static final int MAX_INVITES_NBR = 100;

  /**
   * Returns the live set rather than a copy, so callers see later changes, and iterating it walks
   * a snapshot because of copy-on-write.
   */
  public Set<FolderInvitation> getTeamSharingFolderInvitations() {
    return alreadyShownInvitations;
  }

  public int getNbrTeamSharingFolderInvitations() {
    return alreadyShownInvitations.size();
  }

  public Set<QuickShareItem> getQuickShareInvitations() {
    return alreadyShownQuickShares;
  }

  public int getNbrQuickShareInvitations() {
    return alreadyShownQuickShares.size();
  }

  public void addOnQuickShareUpdate(Runnable callback) {
    onQuickShareUpdate.add(callback);
  }

  public void removeOnQuickShareUpdate(Runnable callback) {
    onQuickShareUpdate.remove(callback);
  }

  public void addOnFolderInvitationsUpdate(Runnable callback) {
    onFolderInvitationsUpdate.add(callback);
  }

  public void removeOnFolderInvitationsUpdate(Runnable callback) {
    onFolderInvitationsUpdate.remove(callback);
  }

  /**
   * Pushed share events reach this manager only after this call; each call creates and registers
   * another handler.
   */
  public void setupEventHandler() {
    EventBus.INSTANCE.addEventHandler(createNotificationHandler());
  }

  /**
   * Fetches every folder invitation on a worker thread and notifies only those not yet in the set.
   * It then runs the listeners once, even when nothing new arrived. If the API throws, the future
   * completes exceptionally and the listeners do not run.
   */
  public void retrieveInvitationsAndNotify() {
    CompletableFuture.runAsync(() -> {
      List<FolderInvitation> invitations = ShareRemoteApi.getFolderInvitations();
      for (FolderInvitation folderInvitation : invitations) {
        showFolderInvitationNotification(folderInvitation);
      }
      onFolderInvitationsUpdate.forEach(Runnable::run);
    });
  }

  /**
   * Mirrors retrieveInvitationsAndNotify for Quick Share requests: fetch off the UI thread, notify
   * unseen items, then run the listeners once.
   */
  public void retrieveQuickSharesAndNotify() {
    CompletableFuture.runAsync(() -> {
      List<QuickShareItem> quickShares = ShareRemoteApi.getQuickShares();
      for (QuickShareItem invitation : quickShares) {
        showQuickShareNotification(invitation);
      }
      onQuickShareUpdate.forEach(Runnable::run);
    });
  }

  /**
   * Matching uses each cached item's id as a hex string, so ids must hold hex strings. If the set
   * held MAX_INVITES_NBR entries beforehand, retrieveQuickSharesAndNotify refills it and runs the
   * listeners itself; otherwise the listeners run directly, even when no id matched.
   */
  private void removeQuickShares(List ids) {
    boolean cacheWasFull = getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    alreadyShownQuickShares.removeIf((QuickShareItem s) -> ids.contains(s.getId().toHexString()));
    if (cacheWasFull) {
      retrieveQuickSharesAndNotify();
    } else {
      onQuickShareUpdate.forEach(Runnable::run);
    }
  }

  /**
   * A null item, such as a failed lookup in deleteQuickShareContainer, is a no-op. The listeners
   * run, directly or through the re-fetch, only when the item was actually in the set.
   */
  private void removeQuickShare(QuickShareItem invitation) {
    if (invitation == null) {
      return;
    }
    boolean cacheWasFull = getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    boolean removed = alreadyShownQuickShares.remove(invitation);
    if (cacheWasFull && removed) {
      retrieveQuickSharesAndNotify();
    } else if (removed) {
      onQuickShareUpdate.forEach(Runnable::run);
    }
  }

  /**
   * Finds the cached item whose ObjectId equals id; when none matches, findAny yields null and
   * removeQuickShare does nothing.
   */
  final void deleteQuickShareContainer(ObjectId id) {
    removeQuickShare(alreadyShownQuickShares.stream()
        .filter(share -> Objects.equals(share.getId(), id))
        .findAny()
        .orElse(null));
  }

  /**
   * Folder-invitation counterpart of removeQuickShares, with the same hex-id matching and the same
   * full-cache re-fetch rule.
   */
  private void removeFolderInvitations(List ids) {
    boolean cacheWasFull = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    alreadyShownInvitations.removeIf((FolderInvitation s) -> ids.contains(s.getId().toHexString()));
    if (cacheWasFull) {
      retrieveInvitationsAndNotify();
    } else {
      onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }

  /**
   * Folder-invitation counterpart of removeQuickShare: it returns early on null and notifies only
   * when something was actually removed.
   */
  private void removeFolderInvitation(FolderInvitation invitation) {
    if (invitation == null) {
      return;
    }
    boolean cacheWasFull = getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    boolean removed = alreadyShownInvitations.remove(invitation);
    if (cacheWasFull && removed) {
      retrieveInvitationsAndNotify();
    } else if (removed) {
      onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }

  /**
   * Looks up the cached invitation by ObjectId; an unknown id leads to a null item and no change.
   */
  final void deleteFolderInvitation(ObjectId id) {
    removeFolderInvitation(alreadyShownInvitations.stream()
        .filter(invite -> Objects.equals(invite.getId(), id))
        .findAny()
        .orElse(null));
  }

  /**
   * Fetches one invitation by id on a worker thread. A null result means it no longer exists, and
   * an error dialog is posted to the UI thread. Otherwise it is notified unless already shown, and
   * the listeners run in both cases.
   */
  final void retrieveInvitationAndNotify(String id) {
    CompletableFuture.supplyAsync(() -> ShareRemoteApi.getFolderInvitation(id))
        .thenAccept(invitation -> {
          if (invitation == null) {
            UiThread.asyncExec(() -> MessageBox.showError(
                MainWindow.getInstance().getShell(),
                "Invitation not found",
                "The invitation could not be found. Has it already been accepted or declined?"
            ));
            return;
          }
          showFolderInvitationNotification(invitation);
          onFolderInvitationsUpdate.forEach(Runnable::run);
        });
  }

  /**
   * Quick Share counterpart of retrieveInvitationAndNotify; a missing request shows the not-found
   * error on the UI thread.
   */
  final void retrieveQuickSharePreviewAndNotify(String id) {
    CompletableFuture.supplyAsync(() -> ShareRemoteApi.getQuickShare(id))
        .thenAccept(quickShare -> {
          if (quickShare == null) {
            UiThread.asyncExec(this::showErrorQuickShareNotFound);
            return;
          }
          showQuickShareNotification(quickShare);
          onQuickShareUpdate.forEach(Runnable::run);
        });
  }


  /**
   * Blocks on a modal dialog, so it must run on the UI thread; the notification's action posts it
   * there. Button index 0 accepts and 1 declines; any other result leaves the invitation pending
   * in the cache.
   */
  public void showInvitationDetails(FolderInvitation invitation) {

    String[] buttonLabels = {"Accept Invitation", "Decline Invitation"};
    int result = MessageBox.showDialog(
        MainWindow.getInstance().getShell(),
        "Team Sharing folder invitation",
        parent -> {
          Composite composite = new Composite(parent, SWT.NONE);
          composite.setLayout(LayoutFactory.defaults()
              .build());

          String text = String.format("%s is inviting you to join the shared folder \"%s\" as %s.",
              invitation.getInviter().getDisplayName(),
              invitation.getFolderName(),
              invitation.getRole().getInviteAction());

          Label label = new Label(composite, SWT.WRAP);
          label.setLayoutData(LayoutDataFactory.defaults()
              .align(SWT.FILL, SWT.BEGINNING)
              .grab(true, false)
              .build());

          label.setText(text);

          Label labelSpacer = new Label(composite, SWT.WRAP);
          labelSpacer.setLayoutData(LayoutDataFactory.defaults()
              .align(SWT.FILL, SWT.BEGINNING)
              .grab(true, false)
              .build());

          labelSpacer.setText("Would you like to accept the invitation?");

          return composite;
        }, MessageDialog.QUESTION, buttonLabels, 0);

    if (result == 0) {
      acceptSharedFolderInvitation(invitation);
    } else if (result == 1) {
      declineSharedFolderInvitation(invitation);
    }
  }

  /**
   * Sends the ids of every cached invitation in one call. The API returns the ids it accepted, or
   * null on failure, and a null leaves the cache untouched. For example, with 5 cached and 4
   * returned, the user sees the partial-failure error and only those 4 are removed.
   */
  public void acceptAllSharedFolderInvitations() {
    CompletableFuture
        .supplyAsync(() -> {
          List invitationIds = alreadyShownInvitations.stream()
              .map(FolderInvitation::getId)
              .map(ObjectId::toHexString)
              .toList();
          return ShareRemoteApi.acceptFolderInvitations(invitationIds);
        })
        .thenAccept(ids -> {
          if (ids == null) {
            UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> MessageBox.showError(
                MainWindow.getInstance().getShell(),
                "Error accepting invitations",
                "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening."
            ));
            ShareAnalytics.INSTANCE.logQuickShareAcceptInvite(
                true, ResourceType.UNKNOWN, false, true);
            return;
          }
          // Must be computed before removeFolderInvitations shrinks the set, since it compares the
          // returned count with the count that was sent.
          boolean success = alreadyShownInvitations.size() == ids.size();
          removeFolderInvitations(ids);

          UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
            if (!success) {
              MessageBox.showError(
                  MainWindow.getInstance().getShell(),
                  "Error accepting invitations",
                  "Some invitations could not be accepted. Have they already been accepted or declined?"
              );
            } else {
              NotificationCenter.INSTANCE.showMessage(
                  MainWindow.getInstance().getShell(),
                  NotificationLevel.SUCCESS,
                  "You have successfully joined the shared folders."
              );
            }
          });

          ShareAnalytics.INSTANCE.logQuickShareAcceptInvite(
              true, ResourceType.UNKNOWN, success, true);
        });
  }

  /**
   * Same flow as acceptAllSharedFolderInvitations, except that a full success shows no message;
   * only total or partial failure is reported.
   */
  public void declineAllSharedFolderInvitations() {
    CompletableFuture
        .supplyAsync(() -> {
          List invitationIds = alreadyShownInvitations.stream()
              .map(FolderInvitation::getId)
              .map(ObjectId::toHexString)
              .toList();
          return ShareRemoteApi.declineFolderInvitations(invitationIds);
        })
        .thenAccept(ids -> {
          if (ids == null) {
            UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> MessageBox.showError(
                MainWindow.getInstance().getShell(),
                "Error declining invitations",
                "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening."
            ));
            ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
                true, ResourceType.UNKNOWN, false, true);
            return;
          }
          boolean success = alreadyShownInvitations.size() == ids.size();
          removeFolderInvitations(ids);
          if (!success) {
            UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> MessageBox.showError(
                MainWindow.getInstance().getShell(),
                "Error declining invitations",
                "Some invitations could not be declined. Have they already been accepted or declined?"
            ));
          }
          ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
              true, ResourceType.UNKNOWN, success, true);
        });
  }

  /**
   * invitation.join runs on a worker thread, and its boolean result picks the success message or
   * the error dialog. The invitation is removed from the cache on the UI thread in both cases, so
   * a failed accept still clears it locally.
   */
  public void acceptSharedFolderInvitation(FolderInvitation invitation) {
    CompletableFuture
        .supplyAsync(invitation::join)
        .thenAccept(result -> {
          UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
            if (result) {
              NotificationCenter.INSTANCE.showMessage(
                  MainWindow.getInstance().getShell(),
                  NotificationLevel.SUCCESS,
                  "You have successfully joined the shared folder " + invitation.getFolderName() + "."
              );
            } else {
              MessageBox.showError(
                  MainWindow.getInstance().getShell(),
                  "Error accepting invitation",
                  "The invitation could not be accepted. Has it already been accepted or declined?"
              );
            }
            removeFolderInvitation(invitation);
            ShareAnalytics.INSTANCE.logQuickShareAcceptInvite(
                true, ResourceType.UNKNOWN, result, false);
          });
        });
  }

  /**
   * Unlike accepting, no success message is shown; the analytics call and the removal happen on
   * the UI thread whatever the result.
   */
  public void declineSharedFolderInvitation(FolderInvitation invitation) {
    CompletableFuture
        .supplyAsync(invitation::decline)
        .thenAccept(result -> {
          UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
            if (!result) {
              MessageBox.showError(
                  MainWindow.getInstance().getShell(),
                  "Error declining invitation",
                  "The invitation could not be declined. Has it already been accepted or declined?"
              );
            }
            ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
                true, ResourceType.UNKNOWN, result, false);
            removeFolderInvitation(invitation);
          });
        });
  }

  /**
   * Empties both caches, so every item will be notified again on the next retrieve, and runs all
   * listeners so they see the empty sets.
   */
  public void resetInvites() {
    alreadyShownQuickShares.clear();
    alreadyShownInvitations.clear();
    onQuickShareUpdate.forEach(Runnable::run);
    onFolderInvitationsUpdate.forEach(Runnable::run);
  }

  /**
   * add() doubles as the seen-check, so only the first call for an equal invitation builds a
   * notification. The notification id is a name-based UUID of the ObjectId bytes, so the same
   * invitation always maps to the same UUID. The action posts showInvitationDetails back to the UI
   * thread rather than calling it inline.
   */
  private void showFolderInvitationNotification(FolderInvitation invitation) {
    if (!alreadyShownInvitations.add(invitation)) {
      return;
    }

    UiThread.asyncExec(() -> {
      Notification notification = new Notification(
          NotificationLevel.INFO,
          "Team Sharing folder invitation",
          String.format("%s is inviting you to join the shared folder \"%s\" as %s.",
              invitation.getInviter().getDisplayName(),
              invitation.getFolderName(),
              invitation.getRole().getInviteAction()
          ),
          "Review Invitation",
          () -> UiThread.asyncExec(() -> showInvitationDetails(invitation)),
          true
      );
      NotificationCenter.INSTANCE.show(
          notification, UUID.nameUUIDFromBytes(invitation.getId().toByteArray())
      );
    });
  }

  /**
   * A null item shows the not-found error at once. Otherwise missing content is loaded off the UI
   * thread and QuickShareDialog opens on the UI thread. OK accepts and DECLINE_ID declines; any
   * other result leaves the request pending.
   */
  public void showQuickShareDetails(QuickShareItem invitation) {
    CompletableFuture<QuickShareItem> future = fetchQuickShareContentIfMissing(invitation);
    if (future == null) {
      return;
    }

    future.thenAccept(result -> {
      UiThread.asyncExec(() -> {
        if (result == null) {
          showErrorQuickShareNotFound();
          return;
        }

        int dialogResult = new QuickShareDialog(
            MainWindow.getInstance().getShell(),
            result
        ).open();

        if (dialogResult == IDialogConstants.OK_ID) {
          acceptQuickShare(result);
        } else if (dialogResult == QuickShareDialog.DECLINE_ID) {
          declineQuickShare(result);
        }
      });
    });
  }

  /**
   * Returns null, after showing the error, for a null item, and otherwise a future. That future
   * re-fetches by id only when the content is absent and may itself yield null when the request is
   * gone. The id is read before the async step.
   */
  private CompletableFuture<QuickShareItem> fetchQuickShareContentIfMissing(
      QuickShareItem invitation) {
    if (invitation == null) {
      showErrorQuickShareNotFound();
      return null;
    }
    String invitationId = invitation.getId().toHexString();
    return CompletableFuture.supplyAsync(() -> {
      if (invitation.getContent() == null) {
        // The content was not loaded, reload the quick share object
        return ShareRemoteApi.getQuickShare(invitationId);
      }
      return invitation;
    });
  }

  /**
   * Bulk decline of every cached Quick Share request. A null from the API leaves the cache as it
   * is. Success again compares the returned count with the cache size taken before
   * removeQuickShares runs.
   */
  public void declineAllQuickShareInvitations() {
    CompletableFuture
        .supplyAsync(() -> {
          List invitationIds = alreadyShownQuickShares.stream()
              .map(QuickShareItem::getId)
              .map(ObjectId::toHexString)
              .toList();
          return ShareRemoteApi.declineQuickShares(invitationIds);
        })
        .thenAccept(ids -> {
          if (ids == null) {
            UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> MessageBox.showError(
                MainWindow.getInstance().getShell(),
                "Error declining Quick Share requests",
                "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening."
            ));
            ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
                false, ResourceType.UNKNOWN, false, true);
            return;
          }
          boolean success = alreadyShownQuickShares.size() == ids.size();
          removeQuickShares(ids);
          UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
            if (!success) {
              MessageBox.showError(
                  MainWindow.getInstance().getShell(),
                  "Error declining Quick Share requests",
                  "Some Quick Share requests could not be declined. Have they already been accepted or declined?"
              );
            }
          });
          ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
              false, ResourceType.UNKNOWN, success, true);
        });
  }

  /**
   * The body runs on the UI thread. There storeQuickShare saves the resource locally and may block
   * on join while content loads. If saving fails, the remote accept is skipped and the request
   * stays cached. Otherwise invitation.accept runs on a worker, where a null result means failure,
   * and the request is removed from the cache whatever the result.
   */
  public void acceptQuickShare(QuickShareItem invitation) {
    UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
      if (!storeQuickShare(invitation)) {
        return;
      }

      CompletableFuture
          .supplyAsync(invitation::accept)
          .thenAccept(result -> {
            removeQuickShare(invitation);
            UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
              if (result == null) {
                MessageBox.showError(
                    MainWindow.getInstance().getShell(),
                    "Error accepting Quick Share request",
                    "The Quick Share request could not be accepted. Has it already been accepted or declined?"
                );
              } else {
                NotificationCenter.INSTANCE.showMessage(
                    MainWindow.getInstance().getShell(),
                    NotificationLevel.SUCCESS,
                    "The resource has been successfully saved to your selected folder."
                );
              }
            });
            ShareAnalytics.INSTANCE.logQuickShareAcceptInvite(
                false, invitation.getResourceType(), result != null, false);
          });
    });
  }

  /**
   * Quick Share counterpart of declineSharedFolderInvitation: an error dialog appears only on
   * failure, and the request is removed from the cache either way.
   */
  public void declineQuickShare(QuickShareItem invitation) {
    CompletableFuture
        .supplyAsync(invitation::decline)
        .thenAccept(result -> {
          UiThread.runOnShell(MainWindow.getInstance().getShell(), () -> {
            if (!result) {
              MessageBox.showError(
                  MainWindow.getInstance().getShell(),
                  "Error declining Quick Share request",
                  "The Quick Share request could not be declined. Has it already been accepted or declined?"
              );
            }
            removeQuickShare(invitation);
            ShareAnalytics.INSTANCE.logQuickShareRejectInvite(
                false, invitation.getResourceType(), result, false);
          });
        });
  }

  /**
   * Saves the content locally, according to the resource type. Connections go to their connection
   * managers, and bookmarks go to My Resources through ResourceAcceptDialog. A type with no case,
   * or content that cannot be loaded, returns false. Each cast relies on the content matching the
   * declared resource type.
   */
  private boolean storeQuickShare(QuickShareItem invitation) {
    CompletableFuture<QuickShareItem> future = fetchQuickShareContentIfMissing(invitation);
    if (future != null) {
      // Replaces the parameter with the fetched copy when content was missing, while
      // acceptQuickShare keeps using its original object for the accept call and the removal.
      invitation = future.join();
    }
    if (invitation == null || invitation.getContent() == null) {
      return false;
    }

    boolean stored = false;
    switch (invitation.getResourceType()) {
      case MONGODB_CONNECTION -> stored = MongoConnectionManager.getInstance()
          .saveConnection((MongoConnection) invitation.getContent());

      case SQL_CONNECTION -> stored = SqlConnectionManager.getInstance()
          .saveConnection((SqlConnection) invitation.getContent());

      case BOOKMARK -> {
        BookmarkResource resource = (BookmarkResource) invitation.getContent();
        stored = ResourceAcceptDialog.saveResource(
            MainWindow.getInstance().getShell(),
            resource,
            false,
            ShareActionType.QUICKSHARE_ACCEPT,
            ShareDestination.MY_RESOURCES,
            (bookmarkResource, aBoolean) -> {},
            resource.getTitle(),
            false
        );
      }
    }
    return stored;
  }

  private void showErrorQuickShareNotFound() {
    MessageBox.showError(
        MainWindow.getInstance().getShell(),
        "Quick Share request not found",
        "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection."
    );
  }

  /**
   * Quick Share counterpart of showFolderInvitationNotification: it has the same add-based dedup
   * and the same stable UUID derived from the ObjectId bytes.
   */
  private void showQuickShareNotification(QuickShareItem invitation) {
    if (!alreadyShownQuickShares.add(invitation)) {
      return;
    }

    UiThread.asyncExec(() -> {
      Notification notification = new Notification(
          NotificationLevel.INFO,
          "Incoming Quick Share request",
          String.format("%s would like to share the %s \"%s\" with you.",
              invitation.getSender().getDisplayName(),
              invitation.getResourceType().getDescription(),
              invitation.getName()
          ),
          "Review Quick Share",
          () -> UiThread.asyncExec(() -> showQuickShareDetails(invitation)),
          true
      );
      NotificationCenter.INSTANCE.show(
          notification, UUID.nameUUIDFromBytes(invitation.getId().toByteArray())
      );
    });
  }

  /**
   * Each call builds a fresh handler bound to this instance.
   */
  private NotificationHandler createNotificationHandler() {
    return new NotificationHandlerImpl(this);
  }
}
