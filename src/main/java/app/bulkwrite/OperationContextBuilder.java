/*
 * Collects the connection, collection reference, source spec, action type and multi flag through
 * chained setters, then builds an OperationContext that fills the remaining fields with starting
 * values.
 */
package app.bulkwrite;

import java.util.ArrayList;

import t3.sync.model.ActionType;
import t3.sync.model.CollectionRef;
import t3.spec.source.SourceSpec;
import t3.utils.connman.MongoConnection2;

public class OperationContextBuilder {
    private MongoConnection2 connection;
    private CollectionRef collectionRef;
    private SourceSpec sourceSpec;
    private ActionType actionType;
    private boolean multi;

    public OperationContextBuilder withConnection(MongoConnection2 connection) {
        this.connection = connection;
        return this;
    }

    public OperationContextBuilder withCollectionRef(CollectionRef collectionRef) {
        this.collectionRef = collectionRef;
        return this;
    }

    public OperationContextBuilder withSourceSpec(SourceSpec sourceSpec) {
        this.sourceSpec = sourceSpec;
        return this;
    }

    public OperationContextBuilder withActionType(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }

    public OperationContextBuilder withMulti(boolean multi) {
        this.multi = multi;
        return this;
    }

    /**
     * Setters never called leave null, or false for multi. The cursor source stays null for
     * BulkWriter to add, offset and batch size start at 0, the retry limit starts at -1 until
     * withRetryLimit changes it, and each build gets its own empty id list.
     */
    public OperationContext build() {
        return new OperationContext(
                connection,
                collectionRef,
                null,
                sourceSpec,
                new ArrayList<>(),
                actionType,
                0,
                0,
                -1,
                multi);
    }
}
