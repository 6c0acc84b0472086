package t3.utils.export.importunits;

/** One source of an import job and where it goes. */
public abstract class ImportUnit {
	private final TargetSettings targetSettings;

	protected ImportUnit(TargetSettings targetSettings) {
		// Shared by every subclass and stored as given, null included.
		this.targetSettings = targetSettings;
	}

	public TargetSettings getTargetSettings() {
		return targetSettings;
	}
}
