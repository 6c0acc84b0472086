package t3.sync.model;

/** What a bulk job does to the target documents. */
public enum ActionType {
    /**
     * Keep these constants in step with DocumentFilter.
     */
    Delete, Update
}
