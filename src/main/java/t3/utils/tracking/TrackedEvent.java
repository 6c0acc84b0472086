package t3.utils.tracking;

/** Feature-use events tracked apart from UserEvent. */
public enum TrackedEvent {
    QUERY_CODE_GENERATED, BULK_UPDATE, SEARCH_IN_EXECUTED
}
