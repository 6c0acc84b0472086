package t3.mongotools;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.MongoConnection;

/** One restore command line (minimal form; the BSON import issue completes it). */
public class RestoreCommand {
	private final String program;
	private final MongoConnection target;
	private final List<String> arguments = new ArrayList<>();
	private String inputPath;

	public RestoreCommand(String program, MongoConnection target) {
		this.program = program;
		this.target = target;
	}

	public void setArguments(List<String> args) {
		arguments.clear();
		arguments.addAll(args);
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}
}
