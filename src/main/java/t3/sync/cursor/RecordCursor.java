package t3.sync.cursor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bson.RawBsonDocument;

/**
 * Reads source records in batches. nextBatch returns up to max records, and an empty list only at
 * the end; hasNext turns false after the last record.
 */
public abstract class RecordCursor<T> implements AutoCloseable {
    /** Fetches the next records from the server; an empty page means the end. */
    public interface Pager extends AutoCloseable {
        List<RawBsonDocument> next(int max);

        @Override
        default void close() {
        }
    }

    private final Pager pager;
    /**
     * Records fetched from the pager but not yet handed out.
     */
    private final Deque<RawBsonDocument> buffer = new ArrayDeque<>();
    /**
     * Set once the pager returns an empty page; after that the pager is never asked again.
     */
    private boolean done;

    protected RecordCursor(Pager pager) {
        this.pager = pager;
    }

    public boolean hasNext() {
        // May fetch up to 1,000 records from the pager when the buffer is empty.
        fill(1_000);
        return !buffer.isEmpty();
    }

    public List<T> nextBatch(int max) {
        // Fetches only when the buffer is empty, so leftover records come back first and the batch
        // may be shorter than max. With a max of 0 the pager returns an empty page, which ends the
        // cursor.
        fill(max);
        List<T> batch = new ArrayList<>();
        while (batch.size() < max && !buffer.isEmpty()) {
            batch.add(wrap(buffer.poll()));
        }
        return batch;
    }

    private void fill(int max) {
        if (buffer.isEmpty() && !done) {
            List<RawBsonDocument> page = pager.next(max);
            done = page.isEmpty();
            buffer.addAll(page);
        }
    }

    protected abstract T wrap(RawBsonDocument raw);

    @Override
    public void close() {
        // Closes the pager and with it any server cursor it holds.
        pager.close();
    }
}
