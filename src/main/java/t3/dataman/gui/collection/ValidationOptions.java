package t3.dataman.gui.collection;

import org.bson.BsonDocument;

/** The validator the user entered, with its level and action (the server's own strings). */
public class ValidationOptions {
	/**
	 * A null or empty validator means no validation options are sent.
	 */
	BsonDocument validator;
	String validationLevel;
	String validationAction;
}
