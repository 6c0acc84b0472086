/*
 * Supplies completion inside one aggregation stage. It rebuilds a shell pipeline from the stages
 * before the active one and hands it, with the edited text and a closing suffix, to the inherited
 * engine-based computation. The same three suppliers also feed the AggregationEngine. Each request
 * reads them again, so proposals follow the editor's current database, collection and stages.
 */
package t3.dataman.mongodb.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.dataman.gui.aggregation.stages.AggregationStage;
import t3.utils.scripting.completion.engine.AggregationEngine;
import t3.utils.scripting.completion.engine.ConnectionSettings;

public class AggregationCompletionProcessor extends EngineCompletionProcessor {

    private final Supplier<String> databaseSupplier;
    private final Supplier<String> collectionSupplier;
    private final Supplier<Pair<Integer, List<AggregationStage>>> stagesSupplier;

    public AggregationCompletionProcessor(ConnectionSettings connectionSettings,
                                          Supplier<String> databaseSupplier,
                                          Supplier<String> collectionSupplier,
                                          Supplier<Pair<Integer, List<AggregationStage>>> stagesSupplier) {
        super(connectionSettings, new AggregationEngine(stagesSupplier, databaseSupplier, collectionSupplier));
        this.databaseSupplier = databaseSupplier;
        this.collectionSupplier = collectionSupplier;
        this.stagesSupplier = stagesSupplier;
    }

    /**
     * Only enabled stages with an index below the pair's first value are written. For active index
     * 2 with stages 0 and 1 enabled, the result is the aggregate( header followed by two '{op :
     * body\n},' entries, so the edited stage can follow the last comma.
     */
    private static String buildPipeline(Pair<Integer, List<AggregationStage>> stages, String database, String collection) {

        StringBuilder result = new StringBuilder(String.format("db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n",
                database,
                collection
        ));
        int activeIndex = stages.getFirst();
        List<AggregationStage> data = stages.getSecond();
        for (int i = 0; i <= activeIndex - 1; i++) {
            AggregationStage stage = data.get(i);
            if (stage.isEnabled()) {
                result.append("{").append(stage.getOperator()).append(" : ").append(stage.getBody()).append("\n},");
            }
        }
        return result.toString();
    }

    @Override
    public ICompletionProposal[] computeProposals(String text, int startOffset, int endOffset) {
        String pipeline = buildPipeline(stagesSupplier.get(), databaseSupplier.get(), collectionSupplier.get());
        // The pipeline is the injected prefix and text + '\n]);' closes the array and call. The
        // engine therefore sees a complete statement whose caret lies inside the active stage.
        return computeProposalsFor(pipeline, text + "\n]);", startOffset, endOffset, true);
    }
}
