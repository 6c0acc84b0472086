package t3.utils.export;

import java.util.List;
import java.util.UUID;

import t3.utils.export.exportunits.ExportUnit;

/** A saved export task: id, ordered units and the job-level values they share. */
public class ExportJob {
	private final UUID id;
	private final List<ExportUnit> units;
	private final ExportContext context;

	/**
	 * The unit list is kept as given, not copied. All units share the one context and so the same
	 * run time.
	 */
	public ExportJob(UUID id, List<ExportUnit> units, ExportContext context) {
		this.id = id;
		this.units = units;
		this.context = context;
	}

	public UUID getId() {
		return id;
	}

	public List<ExportUnit> getUnits() {
		return units;
	}

	public ExportContext getContext() {
		return context;
	}
}
