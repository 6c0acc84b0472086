package t3.utils;

/** Entitlements of the licence in force. */
public final class LicenseManager {

    /**
     * True when the licence in force ranks at or above the feature's minimum edition.
     */
    public static boolean hasFeature(LicenseFeature feature) {
        return AppContext.hasEdition(feature.minimum);
    }
}
