package t3.common.licensing;

/**
 * Result of the last licence check: active, trial, or denied with a reason.
 */
public final class LicenseStatus {

    public enum Reason {
        NONE, DISABLED_BY_USER, DEPRECATED_LICENSE_TYPE, MACHINE_LIMIT_REACHED, NO_SEAT, USAGE_TOKEN_EXPIRED,
        LICENSE_EXPIRED, USAGE_DENIED_UNKNOWN_REASON
    }

    /** Nothing installed, nothing checked yet. */
    public static final LicenseStatus NOT_INSTALLED = new LicenseStatus(false, false, Reason.LICENSE_EXPIRED);

    private final boolean active;
    private final boolean trial;
    private final Reason reason;

    /**
     * The constructor does not check that flags and reason agree; NOT_INSTALLED carries
     * LICENSE_EXPIRED.
     */
    public LicenseStatus(boolean active, boolean trial, Reason reason) {
        this.active = active;
        this.trial = trial;
        this.reason = reason;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTrial() {
        return trial;
    }

    public Reason getReason() {
        return reason;
    }
}
