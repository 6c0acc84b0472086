package t3.sharing;

/** The kind of resource a quick share carries; it decides where an accepted share is stored. */
public enum ResourceType {
  /**
   * The fallback for any type string from the server that no constant matches, or a missing one.
   */
  UNKNOWN("resource"),
  MONGODB_CONNECTION("MongoDB connection"),
  SQL_CONNECTION("SQL connection"),
  BOOKMARK("bookmark");

  private final String description;

  ResourceType(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
