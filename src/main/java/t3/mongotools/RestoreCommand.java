package t3.mongotools;

import java.util.List;

import t3.utils.connman.MongoConnection;

/** A mongorestore command line: options, then the dump folder or .bson file (none for an archive). */
public class RestoreCommand extends ToolCommand {
	private String inputPath;

	public RestoreCommand(String program, MongoConnection target) {
		super(program, target);
	}

	/**
	 * Replaces rather than appends, so earlier arguments are dropped.
	 */
	public void setArguments(List<String> args) {
		arguments.clear();
		arguments.addAll(args);
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	@Override
	public List<String> commandLine() {
		List<String> cmd = super.commandLine();
		// The input path always comes last, after every option. Null leaves it out, as for an
		// archive restore.
		if (inputPath != null) cmd.add(inputPath);
		return cmd;
	}
}
