package t3.common;

/** Display names of saved jobs. */
public final class NameResolver {

    private static final NameResolver INSTANCE = new NameResolver();

    public static NameResolver instance() {
        return INSTANCE;
    }

    /** No saved task names are kept in this program, so a job is named by its id. */
    public String resolveName(Object jobId) {
        // A null id gives the text "null".
        return String.valueOf(jobId);
    }
}
