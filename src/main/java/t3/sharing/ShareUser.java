package t3.sharing;

/** The other person of a share: the inviter of a folder invitation or the sender of a quick share. */
public final class ShareUser {
  /**
   * Taken as the server sends it; null when the field is absent.
   */
  private final String displayName;

  public ShareUser(String displayName) {
    this.displayName = displayName;
  }

  /** A name or an e-mail address. */
  public String getDisplayName() {
    return displayName;
  }
}
