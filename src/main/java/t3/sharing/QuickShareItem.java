package t3.sharing;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import t3.sharing.api.ShareRemoteApi;

/**
 * A one-off incoming share of one resource from another user. The content is null in a preview (the
 * lists); getQuickShare(id) carries it: a MongoConnection, an SqlConnection or a BookmarkResource.
 * Equal by id.
 */
public final class QuickShareItem {
  private final ObjectId id;
  private final ShareUser sender;
  private final String name;
  private final ResourceType resourceType;
  /**
   * Its class follows resourceType. An UNKNOWN type keeps the raw Document.
   */
  private final Object content;

  public QuickShareItem(ObjectId id, ShareUser sender, String name, ResourceType resourceType, Object content) {
    this.id = id;
    this.sender = sender;
    this.name = name;
    this.resourceType = resourceType;
    this.content = content;
  }

  public ObjectId getId() {
    return id;
  }

  public ShareUser getSender() {
    return sender;
  }

  public String getName() {
    return name;
  }

  public ResourceType getResourceType() {
    return resourceType;
  }

  /**
   * Check resourceType before casting: a preview gives null, and an unknown type gives a Document.
   */
  public Object getContent() {
    return content;
  }

  /** Tells the server the share was taken (blocks): the hex id, or null on failure. */
  public String accept() {
    // Unlike decline, this gives the id rather than a boolean, and null on any failure.
    return ShareRemoteApi.acceptQuickShare(id.toHexString());
  }

  /** Rejects the share on the server (blocks); false when unknown, already handled or offline. */
  public boolean decline() {
    List<String> ids = ShareRemoteApi.declineQuickShares(List.of(id.toHexString()));
    return ids != null && ids.contains(id.toHexString());
  }

  @Override
  public boolean equals(Object o) {
    // Only the id counts, so a preview and the full item with content are equal.
    return o instanceof QuickShareItem other && Objects.equals(id, other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
