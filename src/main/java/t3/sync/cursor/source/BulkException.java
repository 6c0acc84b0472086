package t3.sync.cursor.source;

/** A bulk job cannot be set up or read its source. */
public class BulkException extends Exception {
    /**
     * Checked, so every caller has to handle a job that cannot start.
     */
    public BulkException(String message) {
        super(message);
    }
}
