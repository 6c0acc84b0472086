/*
 * Toolbar action that opens the query profiler tool once the licence covers its feature.
 */
package t3.dataman.gui;

import t3.utils.AppFeature;
import t3.utils.ToolKind;

class QueryProfilerListener extends ToolListener {
    QueryProfilerListener() {
        super(ToolKind.QUERY_PROFILER, AppFeature.QUERY_PROFILER);
    }
}
