package t3.utils.export;

import java.time.LocalDateTime;

/** Job-level values of one export run: the run time that fills the path placeholders. */
public class ExportContext {
	/**
	 * Taken once, when the context is created, so every unit of the run sees the same time.
	 */
	private final LocalDateTime runTime = LocalDateTime.now();

	public LocalDateTime getRunTime() {
		return runTime;
	}
}
