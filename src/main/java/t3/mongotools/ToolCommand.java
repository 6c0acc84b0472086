package t3.mongotools;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.connman.MongoConnection;

/** A command line of a MongoDB tool (mongodump, mongorestore) against one connection; runs it and streams its output. */
public class ToolCommand {
	private final String program;
	private final MongoConnection connection;
	protected final List<String> arguments = new ArrayList<>();
	private Process process;
	private boolean killed;

	public ToolCommand(String program, MongoConnection connection) {
		this.program = program;
		this.connection = connection;
	}

	public List<String> getArguments() {
		return arguments;
	}

	/** Program, the connection's URI and credentials, then the arguments. */
	public List<String> commandLine() {
		// Credentials follow the URI only when a password is set. The arguments always come last.
		List<String> cmd = new ArrayList<>(List.of(program, "--uri=" + connection.getUri()));
		if (connection.getPassword() != null) {
			cmd.add("--username=" + connection.getUser());
			cmd.add("--password=" + new String(connection.getPassword()));
		}
		cmd.addAll(arguments);
		return cmd;
	}

	/** Runs the program, passes each output line (stdout and stderr) to lines, returns the exit code. */
	public int run(Consumer<String> lines) throws IOException, InterruptedException {
		Process p;
		// killed is checked and process is published under the same lock that kill takes. So a
		// kill either stops this start or sees the process and destroys it.
		synchronized (this) {
			if (killed) throw new InterruptedException("Stopped");
			p = process = new ProcessBuilder(commandLine()).redirectErrorStream(true).start();
		}
		// stderr is merged into stdout, so this one reader drains all output. waitFor is called
		// only after the stream has ended.
		try (BufferedReader r = p.inputReader()) {
			r.lines().forEach(lines);
		}
		return p.waitFor();
	}

	/** Kills the running program (and what it started); a later run does not start. */
	public synchronized void kill() {
		killed = true;
		if (process != null) {
			// Descendants are listed while the parent is still alive, so they can be found through
			// it. The parent is destroyed after them.
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}
}
