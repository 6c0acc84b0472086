package app.share.notify;

/** The decision for a shared item that already exists where shared items are put. */
public enum ShareStatus {
  /**
   * text labels a single item, folderText a folder. Declaration order is the editor's choice
   * order.
   */
  KEEP_EXISTING("Keep existing", "Keep existing folder"),
  CANCEL("Skip", "Skip folder");

  private final String text;
  private final String folderText;

  ShareStatus(String text, String folderText) {
    this.text = text;
    this.folderText = folderText;
  }

  /** The choices of the status editor, in display order. */
  public static ShareStatus[] getValues() {
    // values() returns a new array on each call, so callers may change it.
    return values();
  }

  public String getTextToDisplay() {
    return text;
  }

  public String getTextToDisplayFolder() {
    return folderText;
  }
}
