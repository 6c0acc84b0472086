package t3.utils.tools;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.mongotools.MongoRestoreTool;
import t3.utils.connman.MongoConnection;
import t3.utils.export.ToolSettings;

/** Finds the restore program (minimal form: none yet; the BSON import issue completes it). */
public class MongoRestoreSupplier {
	private final ToolSettings settings;

	public MongoRestoreSupplier(ToolSettings settings) {
		this.settings = settings;
	}

	public Supplier<MongoRestoreTool> createSupplier(Shell shell, MongoConnection target) {
		return () -> null;
	}
}
