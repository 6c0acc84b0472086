package t3.utils;

/**
 * Licence editions, lowest first, so "has at least edition X" is a rank compare. NONE: nothing
 * verified is installed. A trial is ENTERPRISE with trial status, not an edition of its own.
 */
public enum Edition {
    /**
     * Declaration order is the rank, so inserting a constant changes which editions count as at
     * least another.
     */
    NONE("None"), FREE("Free"), CORE("Basic"), PRO("Pro"), ENTERPRISE("Ultimate");

    private final String display;

    Edition(String display) {
        this.display = display;
    }

    public boolean isNone() {
        return this == NONE;
    }

    public String displayString() {
        return display;
    }
}
