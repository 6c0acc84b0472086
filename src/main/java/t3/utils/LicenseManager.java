package t3.utils;

import t3.common.licensing.License;

/** Entitlements of the licence in force. */
public final class LicenseManager {

    public static boolean hasFeature(LicenseFeature feature) {
        License license = AppContext.license();
        return !license.isExpired() && license.getEdition().includes(feature.minimum);
    }
}
