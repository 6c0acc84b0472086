package t3.sharing.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * Listens on the sharing server's event feed (polled by one daemon thread, started with the first
 * handler) and hands each event, in order and off the UI thread, to the registered handlers.
 */
public enum EventBus {
  INSTANCE;

  /**
   * Events reach the handlers up to this long after they happen, plus the request time.
   */
  private static final long POLL_MS = 500;
  private final List<NotificationHandler> handlers = new CopyOnWriteArrayList<>();
  private Thread poller;

  public synchronized void addEventHandler(NotificationHandler handler) {
    handlers.add(handler);
    if (poller == null) {
      // The position is read before the caller fetches the lists. Anything that arrives after that
      // comes through the feed, so nothing falls between the two.
      Document feed = ShareRemoteApi.events(-1); // before the lists are fetched
      // If the server is unreachable now, polling starts at -1. Events before the first successful
      // poll are then not delivered.
      long seq = feed == null ? -1 : feed.get("seq", Number.class).longValue();
      poller = new Thread(() -> poll(seq), "share-events");
      poller.setDaemon(true);
      poller.start();
    }
  }

  /** Starts at the feed's current position: what is already pending is fetched by the lists. */
  private void poll(long seq) {
    while (true) {
      Document feed = ShareRemoteApi.events(seq);
      // A failed poll keeps seq, so the next poll asks again from the same position.
      if (feed != null) {
        for (Document event : feed.getList("events", Document.class)) {
          dispatch(event.getString("kind"), event.getString("id"));
        }
        seq = feed.get("seq", Number.class).longValue();
      }
      try {
        Thread.sleep(POLL_MS);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** Kinds: invitation.received, invitation.removed, quickshare.received, quickshare.removed. */
  void dispatch(String kind, String id) {
    // The handler list is copy-on-write, so handlers added during a dispatch do not disturb it. A
    // handler that throws is logged, and the others still get the event.
    for (NotificationHandler handler : handlers) {
      try {
        switch (kind) {
          case "invitation.received" -> handler.onFolderInvitationReceived(id);
          case "invitation.removed" -> handler.onFolderInvitationRemoved(id);
          case "quickshare.received" -> handler.onQuickShareReceived(id);
          case "quickshare.removed" -> handler.onQuickShareRemoved(id);
          default -> Logger.debug("Unknown share event {}", kind);
        }
      } catch (RuntimeException e) {
        Logger.error(e, "Share event handler failed on {} {}", kind, id);
      }
    }
  }
}
