package t3.sync;

/** The empty, append-only batch a context starts with; applied pages add up in it. */
public class ChangeSet extends WriteBatch {
}
