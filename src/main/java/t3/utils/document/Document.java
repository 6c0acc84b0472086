package t3.utils.document;

/** A document of the program, whatever it was read from. */
public interface Document {
	/**
	 * This is the only access a document offers; DocumentResult supplies it as a method reference.
	 */
	Object get(String key);
}
