/*
 * Holds an import's id and its units, kept in the given list's order.
 */
package t3.utils.export;

import java.util.List;
import java.util.UUID;

import t3.utils.export.importunits.ImportUnit;

/** A saved import task: id and ordered units. */
public class ImportJob {
	private final UUID id;
	private final List<ImportUnit> units;

	public ImportJob(UUID id, List<ImportUnit> units) {
		this.id = id;
		this.units = units;
	}

	public UUID getId() {
		return id;
	}

	public List<ImportUnit> getUnits() {
		return units;
	}
}
