package t3.utils.export;

import java.time.LocalDateTime;

/** Job-level values of one export run: the run time that fills the path placeholders. */
public class ExportContext {
	private final LocalDateTime runTime;

	public ExportContext() {
		this(LocalDateTime.now());
	}

	public ExportContext(LocalDateTime runTime) {
		this.runTime = runTime;
	}

	public LocalDateTime getRunTime() {
		return runTime;
	}
}
