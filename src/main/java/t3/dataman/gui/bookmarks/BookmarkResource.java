package t3.dataman.gui.bookmarks;

import org.bson.Document;

/**
 * A saved resource (bookmark) in the user's "My Resources" tree: a title plus what it points to
 * (e.g. connection, database, collection and query).
 */
public final class BookmarkResource {
  private final String title;
  private final Document target;

  public BookmarkResource(String title, Document target) {
    this.title = title;
    this.target = target == null ? new Document() : target;
  }

  public String getTitle() {
    return title;
  }

  /** The same target under another title. */
  public BookmarkResource withTitle(String newTitle) {
    // The new bookmark shares this target document, so a change to one shows in the other.
    return new BookmarkResource(newTitle, target);
  }

  public Document toDocument() {
    return new Document("title", title).append("target", target);
  }

  public static BookmarkResource fromDocument(Document d) {
    // A stored entry without a target reads as null here and becomes an empty target.
    return new BookmarkResource(d.getString("title"), d.get("target", Document.class));
  }
}
