/*
 * Answers, through one shared instance, whether the licence in force is an unexpired trial; only a
 * ServerLicense can count as one, and any other licence type gives false.
 */
package t3.utils;

import t3.common.licensing.License;
import t3.common.licensing.server.ServerLicense;

/**
 * Whether the licence in force is a running trial.
 */
public final class LicenseStatus {

    private static final LicenseStatus INSTANCE = new LicenseStatus();

    public static LicenseStatus getInstance() {
        return INSTANCE;
    }

    public boolean isTrialActive() {
        License license = AppContext.license();
        return license instanceof ServerLicense && ((ServerLicense) license).getStatus().isTrial() && !license.isExpired();
    }
}
