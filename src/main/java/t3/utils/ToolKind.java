/*
 * Lists the main toolbar tools in declaration order; each tool has one label string, which both
 * getName and getToolTipText return.
 */
package t3.utils;

/** The tools of the main toolbar; the label is also the tooltip. */
public enum ToolKind {
    CONNECT("Connect"), COLLECTION("Collection"), INTELLISHELL("IntelliShell"), SQL("SQL"), AGGREGATE("Aggregate"),
    QUERY_PROFILER("Profiler"), VALUE_SEARCH("Search"), COMPARE("Compare"), SCHEMA("Schema"), RESCHEMA("Reschema"),
    TASKS("Tasks"), EXPORT("Export"), IMPORT("Import"), DATAMASKING("Data Masking"), SQLMIGRATION("SQL Migration"),
    USERS("Users"), ROLES("Roles"), FEEDBACK("Feedback"), RESUME_TRIAL("Resume Trial"), WANT_MORE("Want more?");

    /**
     * Separate from Enum.name(), which still gives the identifier such as QUERY_PROFILER; this
     * field holds the label, for example Profiler.
     */
    private final String name;

    ToolKind(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getToolTipText() {
        return name;
    }
}
