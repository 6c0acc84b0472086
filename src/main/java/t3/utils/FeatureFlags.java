package t3.utils;

/** Runtime switches from system properties (t3.flag.&lt;name&gt;), off by default. */
public enum FeatureFlags {
    /** Automated UI-test run. */
    ROBO;

    public boolean isEnabled() {
        // True only when the property equals "true", ignoring case.
        return Boolean.getBoolean("t3.flag." + name().toLowerCase());
    }
}
