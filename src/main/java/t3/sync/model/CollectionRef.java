package t3.sync.model;

import java.util.Objects;

/**
 * A namespace (database, collection). Either part may be null: readers then fall back to their
 * own database or collection.
 */
public final class CollectionRef {
    private final String databaseName;
    private final String collectionName;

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

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionRef r && Objects.equals(databaseName, r.databaseName)
                && Objects.equals(collectionName, r.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseName, collectionName);
    }
}
