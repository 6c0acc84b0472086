package t3.utils.export;

/** A place documents come from or go to (a file, a connection's collections...); toString names it. */
public interface DocumentSource {
	/** A fresh title the caller may append to. */
	StringBuilder getTitle();
}
