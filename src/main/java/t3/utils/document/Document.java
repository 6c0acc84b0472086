package t3.utils.document;

import java.util.Set;

/** A document of the program, whatever it was read from. */
public interface Document {
	Object get(String key);

	Set<String> keySet();

	org.bson.Document toBson();
}
