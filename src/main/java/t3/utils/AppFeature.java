package t3.utils;

/**
 * Tools that a licence gates, each with the lowest edition that enables it (the one table used for
 * gating; the edition dialogs' tiles list the same split).
 */
public enum AppFeature {
    COLLECTION_TAB(Edition.CORE),
    INTELLISHELL(Edition.FREE),
    SQL_QUERY(Edition.PRO),
    AGGREGATION_EDITOR(Edition.CORE),
    QUERY_PROFILER(Edition.PRO),
    VALUE_SEARCH(Edition.PRO),
    COMPARE_AND_SYNC(Edition.PRO),
    SCHEMA_EXPLORER(Edition.PRO),
    RESCHEMA(Edition.ENTERPRISE),
    TASKS(Edition.CORE),
    DATA_MASKING(Edition.ENTERPRISE),
    SQL_MIGRATION(Edition.ENTERPRISE),
    USERS_TAB(Edition.FREE),
    ROLES_TAB(Edition.FREE);

    /**
     * The lowest edition that enables the feature; hasEdition compares the licence's edition
     * against it.
     */
    private final Edition minimum;

    AppFeature(Edition minimum) {
        this.minimum = minimum;
    }

    /**
     * Read by AppContext.hasFeature; a licence at exactly this edition already qualifies.
     */
    public Edition minimumEnablingEdition() {
        return minimum;
    }
}
