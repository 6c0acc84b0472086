package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/** The masking choice of a unit: its settings, or null for no masking. */
public class MaskingConfig {
	/**
	 * NONE holds null settings, so callers check getSettings for null.
	 */
	public static final MaskingConfig NONE = new MaskingConfig(null);
	private final MaskingSettings settings;

	public MaskingConfig(MaskingSettings settings) {
		this.settings = settings;
	}

	public MaskingSettings getSettings() {
		return settings;
	}
}
