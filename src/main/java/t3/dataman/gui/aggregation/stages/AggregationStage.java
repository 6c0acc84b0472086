package t3.dataman.gui.aggregation.stages;

/** One stage of an aggregation pipeline as the editor holds it: operator, body text and whether it is on. */
public class AggregationStage {
	/**
	 * All fields are final, so changing a stage means building a new one.
	 */
	private final String operator;
	private final String body;
	private final boolean enabled;

	/**
	 * @param operator the stage operator with its '$', e.g. "$match"
	 * @param body shell text of the stage argument, e.g. {status:"A"}
	 */
	public AggregationStage(String operator, String body, boolean enabled) {
		// The operator and body are stored as given; the '$' is neither added nor checked.
		this.operator = operator;
		this.body = body;
		this.enabled = enabled;
	}

	public String getOperator() {
		return operator;
	}

	public String getBody() {
		return body;
	}

	/** A disabled (commented out) stage is skipped. */
	public boolean isEnabled() {
		return enabled;
	}
}
