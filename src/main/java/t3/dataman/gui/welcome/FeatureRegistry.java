/*
 * Holds static lookup tables for feature tracking. eventFeatureMap translates analytics event
 * constants from both UserEvent and TrackedEvent into the ProductFeature they exercise, and four
 * named sets group features as core, pro, enterprise and extended. The map is keyed by Object so
 * that constants of both event types share one table. Several events can map to one feature, as
 * six do for MAKE_CONNECTION. The sets are LinkedHashSets, so iteration follows the order written
 * here.
 */
package t3.dataman.gui.welcome;

import static java.util.Map.entry;
import static java.util.stream.Collectors.toCollection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import t3.utils.analytics.UserEvent;
import t3.utils.tracking.TrackedEvent;

public class FeatureRegistry {
    /**
     * Map.ofEntries builds an unmodifiable map and throws during class initialisation if a key is
     * listed twice. Looking up an unlisted event returns null, and get(null) throws
     * NullPointerException. No entry maps to MULTI_CONNECTION.
     */
    public static final Map<Object, ProductFeature> eventFeatureMap = Map.ofEntries(
        entry(UserEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.CONNECTED_VERSION, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, ProductFeature.MAKE_CONNECTION),
        entry(UserEvent.EXECUTED_VQB, ProductFeature.VQB_EXEC),
        entry(UserEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, ProductFeature.AGG_EXEC), // run pipeline
        entry(UserEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, ProductFeature.AGG_EXEC), // run input
        entry(UserEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, ProductFeature.AGG_EXEC), // run output
        entry(UserEvent.AI_HELPER_SETTINGS_OPEN, ProductFeature.AI_HELPER), // open settings from AI helper
        entry(UserEvent.AI_HELPER_ASK_QUESTION, ProductFeature.AI_HELPER), // ask question in AI helper
        entry(UserEvent.AI_HELPER_OPENED, ProductFeature.AI_HELPER),
        entry(UserEvent.EXECUTED_QUERY_IN_SQL_TAB, ProductFeature.SQL_EXEC),
        entry(TrackedEvent.QUERY_CODE_GENERATED, ProductFeature.QUERY_CODE_EXEC),
        entry(UserEvent.EXECUTED_EXPORT, ProductFeature.EXPORT_DATA),
        entry(UserEvent.EXPLAIN_EXECUTED, ProductFeature.QUERY_EXPLAIN),
        entry(TrackedEvent.BULK_UPDATE, ProductFeature.BULK_UPDATE),
        entry(TrackedEvent.SEARCH_IN_EXECUTED, ProductFeature.SEARCH_IN),
        entry(UserEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, ProductFeature.COPY_ITEM),
        entry(UserEvent.BOOKMARK_ADDED, ProductFeature.SAVE_QUERY),
        entry(UserEvent.INLINE_EDIT_STARTED, ProductFeature.INLINE_DOC_EDIT),
        entry(UserEvent.COLOR_CODE_CONNECTION, ProductFeature.COLOR_CONNECTION),
        entry(UserEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, ProductFeature.SCHEMA_EXPLORER));

    /**
     * Nine features: the only set besides enterprise and extended with SQL_EXEC and
     * QUERY_CODE_EXEC, but without SAVE_QUERY, QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT,
     * COLOR_CONNECTION or SCHEMA_EXPLORER.
     */
    public static final Set<ProductFeature> coreFeatures = Stream.of(ProductFeature.MAKE_CONNECTION,
        ProductFeature.VQB_EXEC,
        ProductFeature.AGG_EXEC,
        ProductFeature.AI_HELPER,
        ProductFeature.SQL_EXEC,
        ProductFeature.QUERY_CODE_EXEC,
        ProductFeature.COPY_ITEM,
        ProductFeature.SEARCH_IN,
        ProductFeature.EXPORT_DATA).collect(toCollection(LinkedHashSet::new));

    /**
     * Twelve features: core minus SQL_EXEC and QUERY_CODE_EXEC, plus SAVE_QUERY, QUERY_EXPLAIN,
     * BULK_UPDATE, INLINE_DOC_EDIT and COLOR_CONNECTION. SCHEMA_EXPLORER is not a member.
     */
    public static final Set<ProductFeature> proFeatures = Stream.of(ProductFeature.MAKE_CONNECTION,
        ProductFeature.VQB_EXEC,
        ProductFeature.AGG_EXEC,
        ProductFeature.AI_HELPER,
        ProductFeature.COPY_ITEM,
        ProductFeature.SEARCH_IN,
        ProductFeature.EXPORT_DATA,
        ProductFeature.SAVE_QUERY,
        ProductFeature.QUERY_EXPLAIN,
        ProductFeature.BULK_UPDATE,
        ProductFeature.INLINE_DOC_EDIT,
        ProductFeature.COLOR_CONNECTION).collect(toCollection(LinkedHashSet::new));

    /**
     * Fifteen features, every ProductFeature constant except MULTI_CONNECTION, in the same order
     * as they are declared in ProductFeature.
     */
    public static final Set<ProductFeature> enterpriseFeatures = Stream.of(ProductFeature.MAKE_CONNECTION,
        ProductFeature.VQB_EXEC,
        ProductFeature.AGG_EXEC,
        ProductFeature.AI_HELPER,
        ProductFeature.SQL_EXEC,
        ProductFeature.QUERY_CODE_EXEC,
        ProductFeature.COPY_ITEM,
        ProductFeature.SEARCH_IN,
        ProductFeature.EXPORT_DATA,
        ProductFeature.SAVE_QUERY,
        ProductFeature.QUERY_EXPLAIN,
        ProductFeature.BULK_UPDATE,
        ProductFeature.INLINE_DOC_EDIT,
        ProductFeature.COLOR_CONNECTION,
        ProductFeature.SCHEMA_EXPLORER).collect(toCollection(LinkedHashSet::new));

    /**
     * Holds the same fifteen features in the same order as enterpriseFeatures, but as a separate
     * mutable instance, so changing one set leaves the other as it was.
     */
    public static final Set<ProductFeature> extendedFeatures = Stream.of(ProductFeature.MAKE_CONNECTION,
        ProductFeature.VQB_EXEC,
        ProductFeature.AGG_EXEC,
        ProductFeature.AI_HELPER,
        ProductFeature.SQL_EXEC,
        ProductFeature.QUERY_CODE_EXEC,
        ProductFeature.COPY_ITEM,
        ProductFeature.SEARCH_IN,
        ProductFeature.EXPORT_DATA,
        ProductFeature.SAVE_QUERY,
        ProductFeature.QUERY_EXPLAIN,
        ProductFeature.BULK_UPDATE,
        ProductFeature.INLINE_DOC_EDIT,
        ProductFeature.COLOR_CONNECTION,
        ProductFeature.SCHEMA_EXPLORER).collect(toCollection(LinkedHashSet::new));
}
