package t3.sync.cursor.record;

/** The kind of a write batch; mirrors ActionType. */
public enum DocumentFilter {
    /**
     * Keep these constants in step with ActionType.
     */
    Delete, Update
}
