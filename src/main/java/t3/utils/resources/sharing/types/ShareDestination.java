package t3.utils.resources.sharing.types;

/** Where a saved resource goes. */
public enum ShareDestination {
  /** The user's private resource tree. */
  MY_RESOURCES("My Resources", "my-resources.json");

  private final String label;
  /**
   * A file name only, not a path.
   */
  private final String fileName;

  ShareDestination(String label, String fileName) {
    // The label is what the user sees for this destination.
    this.label = label;
    this.fileName = fileName;
  }

  public String getLabel() {
    return label;
  }

  /** The store file in the data directory. */
  public String getFileName() {
    return fileName;
  }
}
