package t3.utils;

import t3.common.licensing.LicenseManager;
import t3.common.licensing.server.LicenseRegistry;

/**
 * Static front door to the licence in force (held by LicenseRegistry).
 */
public final class LicenseContext {

    /**
     * One shared Product and LicenseManager serve the whole process.
     */
    private static final Product PRODUCT = new Product();
    private static final LicenseManager SERVICE = new LicenseManager();

    /** Finish on the activation error page only while a verified, unexpired licence is installed. */
    public static boolean isFinishOnErrorAllowed() {
        // FREE is the lowest edition above NONE, so every verified licence passes and only NONE
        // fails.
        return AppContext.hasEdition(Edition.FREE);
    }

    public static Product getProduct() {
        return PRODUCT;
    }

    /** Re-verifies the stored licence and tells listeners the licence may have changed. */
    public static void reloadLicense() {
        // Reload before firing, so listeners see the re-verified licence.
        LicenseRegistry.getInstance().reload();
        AppContext.eventBus().fireLicenseChanged();
    }

    public static Edition getEdition() {
        return AppContext.license().getEdition();
    }

    public static LicenseManager getLicenseService() {
        return SERVICE;
    }

    /** This program; the version comes from the jar manifest. */
    public static final class Product {
        public String getVersion() {
            String v = LicenseContext.class.getPackage().getImplementationVersion();
            // Outside a packaged jar there is no Implementation-Version, so the result is "dev".
            return v != null ? v : "dev";
        }
    }
}
