package t3.sharing.api;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.lang3.EnumUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.bookmarks.BookmarkResource;
import t3.sharing.FolderInvitation;
import t3.sharing.FolderRole;
import t3.sharing.QuickShareItem;
import t3.sharing.ResourceType;
import t3.sharing.ShareUser;
import t3.sqlnosql.model.SqlConnection;
import t3.utils.connman.MongoConnection;
import t3.utils.prefs.Preferences;

/**
 * Client of the team-sharing web service (setting share.server.url), acting for the signed-in user.
 * Every call blocks and never throws: a failure gives an empty list, null or false. Ids are
 * lower-case hex strings here.
 */
public final class ShareRemoteApi {
  /**
   * One shared client with a 3 s connect limit; each request also has its own 10 s limit.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

  private ShareRemoteApi() {
  }

  /** Pending folder invitations, newest first, at most 100. */
  public static List<FolderInvitation> getFolderInvitations() {
    return list("invitations", ShareRemoteApi::invitation);
  }

  /** Pending quick shares as previews (no content), newest first, at most 100. */
  public static List<QuickShareItem> getQuickShares() {
    return list("quickshares", ShareRemoteApi::quickShare);
  }

  /** Null when unknown or no longer pending. */
  public static FolderInvitation getFolderInvitation(String hexId) {
    return call("invitations/" + hexId, null, ShareRemoteApi::invitation);
  }

  /** The quick share with its content; null when unknown or no longer pending. */
  public static QuickShareItem getQuickShare(String hexId) {
    return call("quickshares/" + hexId, null, ShareRemoteApi::quickShare);
  }

  /** The ids really accepted (the user joined those folders), or null when the request failed. */
  public static List<String> acceptFolderInvitations(List<String> hexIds) {
    return bulk("invitations/accept", hexIds);
  }

  public static List<String> declineFolderInvitations(List<String> hexIds) {
    return bulk("invitations/decline", hexIds);
  }

  public static List<String> declineQuickShares(List<String> hexIds) {
    return bulk("quickshares/decline", hexIds);
  }

  /** The id when the server took the share, else null. */
  public static String acceptQuickShare(String hexId) {
    List<String> ids = bulk("quickshares/accept", List.of(hexId));
    // Success only when the server lists this id among those it took.
    return ids != null && ids.contains(hexId) ? hexId : null;
  }

  /** The event feed after position seq (-1: only the current position), or null when unreachable. */
  static Document events(long seq) {
    // The raw feed: "seq" is the next position and "events" holds the entries, each with a kind
    // and an id.
    return call("events?after=" + seq, null, d -> d);
  }

  private static <T> List<T> list(String path, Function<Document, T> item) {
    // A missing "items" field or a bad item throws inside call, which counts as a failure. The
    // whole list is then empty, never partial.
    List<T> items = call(path, null, d -> d.getList("items", Document.class).stream().map(item).toList());
    // On failure the empty list is mutable. On success it is the unmodifiable result of toList.
    return items == null ? new ArrayList<>() : items;
  }

  private static List<String> bulk(String path, List<String> hexIds) {
    // The body is {ids: [...]}. The answer's ids are the ones the server really handled, which may
    // be fewer.
    return call(path, new Document("ids", hexIds), d -> d.getList("ids", String.class));
  }

  /** The answer read by result, or null when the server is unreachable, answers not 200 or the answer is malformed. */
  private static <T> T call(String path, Document body, Function<Document, T> result) {
    // Read on every call, so a changed setting applies to the next request.
    String base = Preferences.instance().store().get("share.server.url", "http://localhost:8766/");
    try {
      // A base with or without a trailing slash gives exactly one slash before the path.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base.endsWith("/") ? base + path : base + "/" + path))
          .timeout(Duration.ofSeconds(10));
      // No body means a GET, the builder's default; a body means a JSON POST.
      if (body != null) {
        request.POST(HttpRequest.BodyPublishers.ofString(body.toJson())).header("Content-Type", "application/json");
      }
      HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
      // Any other status, even another 2xx, counts as a failure.
      if (response.statusCode() == 200) {
        // Parse errors and errors inside result are RuntimeExceptions. The catch below turns them
        // into null, so a malformed answer is a failure too.
        return result.apply(Document.parse(response.body()));
      }
      Logger.debug("Sharing server answered {} to {}", response.statusCode(), path);
    } catch (IOException | RuntimeException e) {
      Logger.debug("Sharing server unreachable at {}: {}", base, e.toString());
    } catch (InterruptedException e) {
      // The flag is set again so the caller still sees the interrupt, while this call returns
      // null.
      Thread.currentThread().interrupt();
    }
    return null;
  }

  private static FolderInvitation invitation(Document d) {
    // A bad id or an unknown role throws here, which fails the whole answer in call.
    return new FolderInvitation(new ObjectId(d.getString("id")), new ShareUser(d.getString("inviter")),
        d.getString("folder"), FolderRole.valueOf(d.getString("role")));
  }

  private static QuickShareItem quickShare(Document d) {
    // An unknown or missing type falls back to UNKNOWN instead of failing.
    ResourceType type = EnumUtils.getEnum(ResourceType.class, d.getString("type"), ResourceType.UNKNOWN);
    return new QuickShareItem(new ObjectId(d.getString("id")), new ShareUser(d.getString("sender")),
        d.getString("name"), type, content(type, d.get("content", Document.class)));
  }

  /** Builds the program's own object for the content; other types keep the document. */
  private static Object content(ResourceType type, Document c) {
    // Previews carry no content.
    if (c == null) {
      return null;
    }
    return switch (type) {
      // A new random id each time, so the same share built twice gives two different connections.
      // Only the user is taken, no password.
      case MONGODB_CONNECTION -> new MongoConnection(UUID.randomUUID(), c.getString("name"), c.getString("uri"),
          c.getString("user"));
      // port must be present: getInteger gives null, and unboxing it into the int parameter
      // throws.
      case SQL_CONNECTION -> new SqlConnection(c.getString("name"),
          SqlConnection.SqlDatabaseType.valueOf(c.getString("databaseType")),
          new SqlConnection.SqlServer(c.getString("host"), c.getInteger("port")));
      case BOOKMARK -> BookmarkResource.fromDocument(c);
      // UNKNOWN keeps the raw Document.
      default -> c;
    };
  }
}
