package t3.utils.resources.sharing.types;

/** Why a resource is being saved; it sets the save dialog's title. */
public enum ShareActionType {
  /**
   * The text is the save dialog's title for this action.
   */
  QUICKSHARE_ACCEPT("Accept Quick Share");

  private final String title;

  ShareActionType(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
