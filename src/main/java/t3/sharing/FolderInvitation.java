package t3.sharing;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import t3.sharing.api.ShareRemoteApi;

/**
 * A pending invitation for the signed-in user to join a team-shared folder with a role. Equal by
 * id, so the same invitation fetched again is the same invitation.
 */
public final class FolderInvitation {
  private final ObjectId id;
  private final ShareUser inviter;
  private final String folderName;
  private final FolderRole role;

  public FolderInvitation(ObjectId id, ShareUser inviter, String folderName, FolderRole role) {
    this.id = id;
    this.inviter = inviter;
    this.folderName = folderName;
    this.role = role;
  }

  public ObjectId getId() {
    return id;
  }

  public ShareUser getInviter() {
    return inviter;
  }

  public String getFolderName() {
    return folderName;
  }

  public FolderRole getRole() {
    return role;
  }

  /** Accepts this invitation on the server (blocks); false when unknown, already handled or offline. */
  public boolean join() {
    // The server answers with the ids it really handled. Success means this id is among them, and
    // null (request failed) counts as false.
    List<String> ids = ShareRemoteApi.acceptFolderInvitations(List.of(id.toHexString()));
    return ids != null && ids.contains(id.toHexString());
  }

  /** Declines this invitation on the server (blocks); false as for join. */
  public boolean decline() {
    List<String> ids = ShareRemoteApi.declineFolderInvitations(List.of(id.toHexString()));
    return ids != null && ids.contains(id.toHexString());
  }

  @Override
  public boolean equals(Object o) {
    // Only the id counts, so inviter, folder and role may differ between fetches of the same
    // invitation.
    return o instanceof FolderInvitation other && Objects.equals(id, other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
