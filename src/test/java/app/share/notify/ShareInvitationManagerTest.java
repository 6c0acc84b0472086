package app.share.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.MainWindow;
import t3.sharing.FolderInvitation;
import t3.sharing.api.ShareRemoteApi;
import t3.stubs.share.ShareServerStandIn;
import t3.testsupport.Ui;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.prefs.Preferences;

class ShareInvitationManagerTest {
  static final ShareInvitationManager M = ShareInvitationManager.INSTANCE;
  static ShareServerStandIn server;
  static MainWindow window;

  @BeforeAll
  static void start() throws Exception {
    server = new ShareServerStandIn(0);
    Preferences.instance().store().put("share.server.url", server.url());
    window = new MainWindow(Display.getDefault());
    AtomicInteger fetched = new AtomicInteger();
    // Added before open so that the first fetch is counted.
    M.addOnFolderInvitationsUpdate(fetched::incrementAndGet);
    window.open(); // registers the event handler and fetches what is pending
    // Tests start only after the initial load has finished.
    Ui.waitUntil(() -> fetched.get() > 0);
  }

  @AfterAll
  static void stop() {
    window.getShell().dispose();
    server.close();
    Preferences.instance().store().put("share.server.url", null);
  }

  @BeforeEach
  void clear() {
    M.resetInvites();
  }

  @AfterEach
  void closePopupsAndWithdrawPending() {
    // Turns off both failure flags that tests switch on.
    server.setMode(false, false);
    // Pending items are withdrawn with events paused, so cleanup raises no removal events in the
    // manager.
    server.setEventsPaused(true);
    ShareRemoteApi.getFolderInvitations().forEach(i -> server.remove(i.getId().toHexString()));
    ShareRemoteApi.getQuickShares().forEach(q -> server.remove(q.getId().toHexString()));
    server.setEventsPaused(false);
    // Handles all pending UI work before disposing the popups it may have opened.
    while (Display.getDefault().readAndDispatch()) {
    }
    for (Shell popup : window.getShell().getShells()) popup.dispose();
  }

  /** The texts of the visible popups and toasts. */
  static List<String> toasts() {
    List<String> texts = new ArrayList<>();
    // Disposed or hidden popups are skipped, so only what is on screen counts.
    for (Shell popup : window.getShell().getShells())
      if (!popup.isDisposed() && popup.isVisible())
        Ui.find(popup, Label.class).forEach(l -> texts.add(l.getText()));
    return texts;
  }

  /** Clicks the link of the popup whose text contains the given words, once it is shown. */
  static void clickLink(String text, String containing) {
    // A one-element array lets the lambda keep the link it finds.
    Link[] found = new Link[1];
    // Retried until a popup with the wanted label and link exists; if several match, the last one
    // found is used.
    Ui.waitUntil(() -> {
      for (Shell popup : window.getShell().getShells())
        if (!popup.isDisposed() && Ui.find(popup, Label.class).stream().anyMatch(l -> l.getText().contains(containing)))
          for (Link link : Ui.find(popup, Link.class))
            if (link.getText().contains(text))
              found[0] = link;
      return found[0] != null;
    });
    // A click is simulated by sending a Selection event to the link.
    found[0].notifyListeners(SWT.Selection, new Event());
  }

  static void pressOn(String title, String button) {
    // Used before the link click that opens the dialog, so the button is pressed once it appears.
    Ui.onShell(title, s -> Ui.click(Ui.button(s, button)));
  }

  @Test
  void invitationNotifiesOnceAcceptJoinsDeclineDeclines() {
    // Two invitations for different folders and roles.
    String a = server.inviteToFolder("alice@example.test", "Alpha", "EDITOR");
    String b = server.inviteToFolder("alice@example.test", "Beta", "VIEWER");
    // both arrive through the server's "received" events
    Ui.waitUntil(() -> toasts().stream().filter(t -> t.contains("\"Alpha\" as an editor")).count() == 1
        && M.getNbrTeamSharingFolderInvitations() == 2);
    AtomicInteger fetched = new AtomicInteger();
    Runnable listener = fetched::incrementAndGet;
    M.addOnFolderInvitationsUpdate(listener);
    M.retrieveInvitationsAndNotify(); // the same two again
    // The listener proves the fetch ended, and the count staying at 2 shows it added no
    // duplicates.
    Ui.waitUntil(() -> fetched.get() > 0 && M.getNbrTeamSharingFolderInvitations() == 2);
    M.removeOnFolderInvitationsUpdate(listener);
    // Lets any popup the second fetch caused appear before counting.
    while (Display.getDefault().readAndDispatch()) {
    }
    // Still a single Alpha toast, so the refetch did not notify again.
    assertEquals(1, toasts().stream().filter(t -> t.contains("\"Alpha\"")).count());

    pressOn("Team Sharing folder invitation", "Accept Invitation");
    clickLink("Review Invitation", "\"Alpha\"");
    Ui.waitUntil(() -> toasts().contains("You have successfully joined the shared folder Alpha."));
    assertEquals("ACCEPTED", server.state(a));
    assertTrue(server.joinedFolders().contains(new Document("folder", "Alpha").append("role", "EDITOR")));

    pressOn("Team Sharing folder invitation", "Decline Invitation");
    clickLink("Review Invitation", "\"Beta\"");
    // After declining, no invitation is pending.
    Ui.waitUntil(() -> "DECLINED".equals(server.state(b)) && M.getNbrTeamSharingFolderInvitations() == 0);
  }

  @Test
  void acceptAllAndDeclineAllFollowTheServersAnswer() {
    for (String f : List.of("C1", "C2")) server.inviteToFolder("alice@example.test", f, "VIEWER");
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 2);
    // The iterator is taken before C3 arrives and advanced after, so iterating the listing must
    // survive an addition from the event thread.
    Iterator<FolderInvitation> listed = M.getTeamSharingFolderInvitations().iterator();
    listed.next();
    server.inviteToFolder("alice@example.test", "C3", "VIEWER"); // added by the event thread meanwhile
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 3);
    listed.next();

    // With the second flag on, accept all ends in the partial-failure message and one invitation
    // stays pending.
    server.setMode(false, true);
    String text = Ui.message("Error accepting invitations", M::acceptAllSharedFolderInvitations);
    assertTrue(text.contains("Some invitations could not be accepted."), text);
    assertEquals(1, M.getNbrTeamSharingFolderInvitations());

    // With the first flag on, decline all ends in the general error message.
    server.setMode(true, false);
    text = Ui.message("Error declining invitations", M::declineAllSharedFolderInvitations);
    assertTrue(text.contains("An error occurred trying to decline the invitations."), text);

    server.setMode(false, false);
    // With both flags off, decline all clears every pending invitation.
    M.declineAllSharedFolderInvitations();
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 0);

    server.inviteToFolder("alice@example.test", "D1", "ADMIN");
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 1);
    // Accept all uses the plural wording even for a single invitation.
    M.acceptAllSharedFolderInvitations();
    Ui.waitUntil(() -> toasts().contains("You have successfully joined the shared folders."));
  }

  @Test
  void quickShareAcceptSavesConnectionDeclineAndRemoteRemoval() {
    // A fresh ObjectId keeps the name distinct from any connection saved earlier.
    String name = "Shared " + new ObjectId();
    String accepted = server.sendQuickShare("bob@example.test", "MONGODB_CONNECTION", name,
        new Document("name", name).append("uri", "mongodb://localhost:27017/reports"));
    String declined = server.sendQuickShare("bob@example.test", "MONGODB_CONNECTION", "Other",
        new Document("name", "Other").append("uri", "mongodb://localhost:27017"));
    Ui.waitUntil(() -> M.getNbrQuickShareInvitations() == 2);

    pressOn("Quick Share request", "Accept");
    clickLink("Review Quick Share", name);
    Ui.waitUntil(() -> toasts().contains("The resource has been successfully saved to your selected folder."));
    assertEquals("ACCEPTED", server.state(accepted));
    // Accepting a connection quick share saves it with the shared name and URI.
    assertTrue(MongoConnectionManager.getInstance().getConnections().stream()
        .anyMatch(c -> c.getName().equals(name) && c.getUri().equals("mongodb://localhost:27017/reports")));

    pressOn("Quick Share request", "Decline");
    clickLink("Review Quick Share", "\"Other\"");
    Ui.waitUntil(() -> "DECLINED".equals(server.state(declined)) && M.getNbrQuickShareInvitations() == 0);

    // A bookmark share that is then removed on the server checks that both its received and
    // removed events reach the count.
    String removed = server.sendQuickShare("bob@example.test", "BOOKMARK", "Orders", new Document("title", "Orders"));
    Ui.waitUntil(() -> M.getNbrQuickShareInvitations() == 1); // the "received" event
    server.remove(removed);
    Ui.waitUntil(() -> M.getNbrQuickShareInvitations() == 0); // the "removed" event
  }

  @Test
  void invitationHandledElsewhereShowsNotFound() {
    String text = Ui.message("Invitation not found", () -> M.retrieveInvitationAndNotify(new ObjectId().toHexString()));
    assertTrue(text.contains("Has it already been accepted or declined?"), text);
    assertEquals(0, M.getNbrTeamSharingFolderInvitations());
  }

  @Test
  void fullCacheRefetchesOnRemoval() {
    List<String> ids = new ArrayList<>();
    // Pausing events keeps the 101 invitations from arriving one by one, so the explicit fetch
    // loads them.
    server.setEventsPaused(true);
    for (int i = 0; i < 101; i++) ids.add(server.inviteToFolder("alice@example.test", "F" + i, "VIEWER"));
    server.setEventsPaused(false);
    M.retrieveInvitationsAndNotify();
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 100); // pages of 100, newest first
    // The oldest, ids.get(0), lies beyond the first page of 100.
    assertTrue(M.getTeamSharingFolderInvitations().stream().noneMatch(i -> i.getId().toHexString().equals(ids.get(0))));
    server.remove(ids.get(100)); // the "removed" event empties a full cache: fetched again
    // With the newest removed, the refetched page reaches down to the oldest.
    Ui.waitUntil(() -> M.getTeamSharingFolderInvitations().stream().anyMatch(i -> i.getId().toHexString().equals(ids.get(0))));
    assertEquals(100, M.getNbrTeamSharingFolderInvitations());
    server.setEventsPaused(true);
    // Withdraws all of them with events paused, the already removed one included.
    ids.forEach(server::remove);
    server.setEventsPaused(false);
  }

  @Test
  void resetInvitesClearsFiresAndShowsAgain() {
    server.inviteToFolder("alice@example.test", "Again", "VIEWER");
    Ui.waitUntil(() -> M.getNbrTeamSharingFolderInvitations() == 1);
    AtomicInteger fired = new AtomicInteger();
    Runnable listener = fired::incrementAndGet;
    M.addOnQuickShareUpdate(listener);
    M.addOnFolderInvitationsUpdate(listener);
    // resetInvites fires each update listener once and empties the invitations.
    M.resetInvites();
    M.removeOnQuickShareUpdate(listener);
    M.removeOnFolderInvitationsUpdate(listener);
    assertEquals(2, fired.get());
    assertEquals(0, M.getNbrTeamSharingFolderInvitations());
    // Disposing the popups makes the toast checked below come from the next fetch.
    for (Shell popup : window.getShell().getShells()) popup.dispose();
    // After the reset, the same invitation is notified again as if it were new.
    M.retrieveInvitationsAndNotify();
    Ui.waitUntil(() -> toasts().stream().anyMatch(t -> t.contains("\"Again\"")));
  }
}
