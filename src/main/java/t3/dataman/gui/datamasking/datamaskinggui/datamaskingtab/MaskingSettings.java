/*
 * Holds one unit's masking rules; the list is stored as passed, not copied, and must be non-null
 * for getRuleCount.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

/** The masking rules of a unit. */
public class MaskingSettings {
	private final List<MaskingRule> rules;

	public MaskingSettings(List<MaskingRule> rules) {
		this.rules = rules;
	}

	public List<MaskingRule> getRules() {
		return rules;
	}

	public int getRuleCount() {
		return rules.size();
	}
}
