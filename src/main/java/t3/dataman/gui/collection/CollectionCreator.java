/*
 * Opens the add-collection dialog, turns its validated input into the driver's create options and
 * asks the server to create the collection, showing a refusal in an error box instead of throwing.
 * addCollection runs the dialog and then the server call; toOptions only reads the dialog's
 * getters, so it is meant to run after the dialog closed with OK. Any exception from building the
 * options or from the server is caught in addCollection, so the caller sees null in both cases.
 */
package t3.dataman.gui.collection;

import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.MongoCommandException;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;

import t3.utils.connman.MongoConnection2;
import t3.utils.gui.dialogs.MessageBox;

/** Creates a collection from what {@link AddCollectionDialog} returned (the database node's "Add Collection"). */
public final class CollectionCreator {
	/**
	 * Only static members; no instances.
	 */
	private CollectionCreator() {
	}

	/**
	 * Opens the dialog for the database and, on Create, creates the collection. Returns its name, or null when the
	 * user cancels or the server refuses (its error is shown).
	 */
	public static String addCollection(Shell shell, MongoConnection2 connection, String database) {
		AddCollectionDialog dialog = new AddCollectionDialog(shell, connection, database);
		// Cancel or close returns null without contacting the server.
		if (dialog.open() != Window.OK) {
			return null;
		}
		try {
			connection.getDatabase(database).createCollection(dialog.getCollectionName(), toOptions(dialog));
			return dialog.getCollectionName();
		} catch (RuntimeException e) {
			// For a server refusal only the server's own error text is shown rather than the
			// longer exception message; any other runtime error shows its message.
			String reason = e instanceof MongoCommandException ? ((MongoCommandException) e).getErrorMessage() : e.getMessage();
			MessageBox.showError(shell, "Add Collection",
					"The collection '" + dialog.getCollectionName() + "' could not be created:\n\n" + reason);
			return null;
		}
	}

	/** The driver's create options for the dialog's validated input. */
	static CreateCollectionOptions toOptions(AddCollectionDialog dialog) {
		CreateCollectionOptions options = new CreateCollectionOptions();
		if (dialog.isCapped()) {
			// A capped collection always gets the size; maximum documents is sent only when
			// positive, so 0 means no document limit.
			options.capped(true).sizeInBytes(dialog.getMaxSizeBytes());
			if (dialog.getMaxDocuments() > 0) options.maxDocuments(dialog.getMaxDocuments());
		}
		if (dialog.getStorageEngineConfig() != null) {
			// Malformed JSON throws here, which addCollection catches and reports; an empty
			// document such as "{}" sends no engine options.
			BsonDocument engine = BsonDocument.parse(dialog.getStorageEngineConfig());
			if (!engine.isEmpty()) options.storageEngineOptions(engine);
		}
		ValidationOptions v = dialog.getValidationOptions();
		// The package's own ValidationOptions is read here, hence the driver's class is named in
		// full; an empty or missing validator sends no validation at all, and level and action are
		// the server's strings.
		if (v != null && v.validator != null && !v.validator.isEmpty()) {
			options.validationOptions(new com.mongodb.client.model.ValidationOptions().validator(v.validator)
					.validationLevel(ValidationLevel.fromString(v.validationLevel))
					.validationAction(ValidationAction.fromString(v.validationAction)));
		}
		// The optional holds an untyped value that is cast to the driver's Collation; an empty
		// optional sets nothing.
		dialog.getCollation().ifPresent(c -> options.collation((Collation) c));
		if (dialog.isTimeSeries()) {
			options.timeSeriesOptions(dialog.getTimeSeriesOptions());
			// Expiry is sent only for time series and only for a positive number of seconds, e.g.
			// 3600 gives one hour, 0 none.
			if (dialog.getExpireAfterSeconds() > 0) options.expireAfter(dialog.getExpireAfterSeconds(), TimeUnit.SECONDS);
		}
		if (dialog.getClusteredIndexOptions() != null) {
			options.clusteredIndexOptions(dialog.getClusteredIndexOptions());
		}
		return options;
	}
}
