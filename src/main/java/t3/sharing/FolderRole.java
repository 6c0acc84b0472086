package t3.sharing;

/** The role a folder invitation offers. */
public enum FolderRole {
  /**
   * The server's role string is matched by valueOf, so renaming a constant makes such invitations
   * unreadable.
   */
  VIEWER("a viewer"), EDITOR("an editor"), ADMIN("an administrator");

  private final String inviteAction;

  FolderRole(String inviteAction) {
    this.inviteAction = inviteAction;
  }

  /** The phrase after "as" in an invitation text. */
  public String getInviteAction() {
    return inviteAction;
  }
}
