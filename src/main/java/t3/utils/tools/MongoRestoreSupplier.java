package t3.utils.tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.mongotools.MongoRestoreTool;
import t3.utils.connman.MongoConnection;
import t3.utils.export.ToolSettings;

/** Finds mongorestore: the configured path, else the PATH, else the user picks it; null when there is none. */
public class MongoRestoreSupplier {
	private final ToolSettings settings;

	public MongoRestoreSupplier(ToolSettings settings) {
		this.settings = settings;
	}

	public Supplier<MongoRestoreTool> createSupplier(Shell shell, MongoConnection target) {
		return () -> {
			String path = locate(settings.getMongorestorePath(), "mongorestore");
			if (path == null && shell != null && !shell.isDisposed()) {
				String[] picked = new String[1];
				shell.getDisplay().syncExec(() -> {
					FileDialog d = new FileDialog(shell, SWT.OPEN);
					d.setText("Locate mongorestore");
					picked[0] = d.open();
				});
				path = locate(picked[0], null);
			}
			return path == null ? null : new MongoRestoreTool(path);
		};
	}

	/** The configured program when it can be run, else the named program on the PATH, else null. */
	public static String locate(String configured, String name) {
		return Stream.concat(Stream.of(configured), Arrays.stream(System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)).map(d -> name == null ? null : d + "/" + name))
				.filter(p -> p != null && !p.isBlank() && Files.isRegularFile(Paths.get(p)) && Files.isExecutable(Paths.get(p))).findFirst().orElse(null);
	}
}
