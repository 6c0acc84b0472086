/*
 * Holds the three settings objects a job reads, fixed at construction.
 */
package t3.utils.importexport;

import t3.utils.connman.session.ConnectionSettings;
import t3.utils.export.OutputSettings;
import t3.utils.export.ToolSettings;

/** Settings a job runs with: tool paths, output options and session options. */
public class ExecutionContext {
	private final ToolSettings toolSettings;
	private final OutputSettings outputSettings;
	private final ConnectionSettings connectionSettings;

	/** Filled from the preferences. */
	public ExecutionContext() {
		// Only the tool settings come from the preferences; the output and connection settings are
		// new objects built with their no-argument constructors.
		this(ToolSettings.fromPreferences(), new OutputSettings(), new ConnectionSettings());
	}

	public ExecutionContext(ToolSettings toolSettings, OutputSettings outputSettings, ConnectionSettings connectionSettings) {
		this.toolSettings = toolSettings;
		this.outputSettings = outputSettings;
		this.connectionSettings = connectionSettings;
	}

	/**
	 * Each getter returns the instance given at construction, not a copy.
	 */
	public ToolSettings getToolSettings() {
		return toolSettings;
	}

	public OutputSettings getOutputSettings() {
		return outputSettings;
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}
}
