package t3.common;

import t3.utils.AppContext;
import t3.utils.AppFeature;
import t3.utils.LicenseStatus;

/** Data-masking entitlement of the licence in force. */
public final class Features {

    /** Most documents a limited (trial) masking run may mask. */
    public static int maskingDocumentLimit = 1000;

    public static boolean isDataMaskingAvailable() {
        return AppContext.hasFeature(AppFeature.DATA_MASKING);
    }

    /** A trial licence masks only a capped preview. */
    public static boolean isMaskingLimited() {
        // Independent of isDataMaskingAvailable; each is asked on its own.
        return LicenseStatus.getInstance().isTrialActive();
    }
}
