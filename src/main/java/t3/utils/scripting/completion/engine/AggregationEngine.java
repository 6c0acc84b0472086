package t3.utils.scripting.completion.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.dataman.gui.aggregation.stages.AggregationStage;

/**
 * Completion inside one stage of the aggregation editor. The suppliers are authoritative: the
 * stage's input is the collection run through the enabled stages before it, and the edited text is
 * the body of the stage's operator (unless it already holds a whole stage).
 */
public class AggregationEngine extends CompletionEngine {
	private final Supplier<Pair<Integer, List<AggregationStage>>> stages;
	private final Supplier<String> database;
	private final Supplier<String> collection;

	public AggregationEngine(Supplier<Pair<Integer, List<AggregationStage>>> stages, Supplier<String> database, Supplier<String> collection) {
		this.stages = stages;
		this.database = database;
		this.collection = collection;
	}

	@Override
	protected Scope stageScope(Scope scope, String firstKey) {
		// First is the index of the stage holding the cursor; second is every stage in the editor.
		Pair<Integer, List<AggregationStage>> p = stages.get();
		int active = p.getFirst();
		List<AggregationStage> all = p.getSecond();
		List<Document> before = new ArrayList<>();
		// Only stages before the active one feed the sample pipeline; the size check also guards
		// an index past the list.
		for (int i = 0; i < active && i < all.size(); i++) {
			// Disabled stages and stages that fail to parse are left out of the pipeline.
			Document d = all.get(i).isEnabled() ? parseStage("{" + all.get(i).getOperator() + " : " + all.get(i).getBody() + "}") : null;
			if (d != null) {
				before.add(d);
			}
		}
		// Past the last stage, or when the text already starts with a stage operator, the keys are
		// stage operators; otherwise the text is the operator's body, e.g. a $match body gives
		// QUERY.
		Mode mode = active >= all.size() || isStageOperator(firstKey) ? Mode.STAGE : modeFor(Mode.STAGE, all.get(active).getOperator());
		// agg is true, so "$" strings propose field references.
		return new Scope(mode, database.get(), collection.get(), before, true);
	}
}
