package t3.sync.model;

/**
 * A namespace (database, collection). Either part may be null: readers then fall back to their
 * own database or collection.
 */
public final class CollectionRef {
    private final String databaseName;
    private final String collectionName;

    /**
     * Names are stored as given; a blank name is not a null and gets no fallback.
     */
    public CollectionRef(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
