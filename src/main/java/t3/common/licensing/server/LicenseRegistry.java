package t3.common.licensing.server;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

import t3.common.licensing.License;
import t3.common.licensing.LicenseStatus;
import t3.utils.Edition;
import t3.utils.license.LicenseSettings;

/**
 * Holds the one licence in force and the status of the last licence check. Nothing is in force
 * until a verified licence is installed: edition NONE. Licences are verified by the licence
 * server's signature, whose key is not available here, so no stored key is ever accepted.
 */
public final class LicenseRegistry {

    /** No licence: edition NONE, nothing to expire. */
    public static final License NO_LICENSE = new License() {
        // Never expires, so an expiry check does not treat the no-licence state as an expired
        // licence.
        @Override
        public Edition getEdition() {
            return Edition.NONE;
        }

        @Override
        public boolean isExpired() {
            return false;
        }
    };

    private static final LicenseRegistry INSTANCE = new LicenseRegistry();

    /**
     * Volatile so a licence or status set on one thread is seen on others. The two fields are
     * written one after the other, not as a pair.
     */
    private volatile License current = NO_LICENSE;
    private volatile LicenseStatus status = LicenseStatus.NOT_INSTALLED;

    private LicenseRegistry() {
    }

    public static LicenseRegistry getInstance() {
        return INSTANCE;
    }

    public License getCurrentLicense() {
        return current;
    }

    /** Installs a verified licence (null: none). */
    public void setCurrentLicense(License license) {
        current = license == null ? NO_LICENSE : license;
        // Only a ServerLicense carries a status. Any other licence, or null, resets the status to
        // NOT_INSTALLED.
        status = license instanceof ServerLicense ? ((ServerLicense) license).getStatus() : LicenseStatus.NOT_INSTALLED;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    /** Records the answer of a licence server that refused a request. */
    public void recordStatus(LicenseStatus status) {
        this.status = status;
    }

    /** Re-reads the stored licence key; one that cannot be verified is not installed. */
    public void reload() {
        // Only warns; the licence and status in force are left unchanged.
        if (!Strings.isNullOrEmpty(LicenseSettings.getInstance().getLicenseKey())) {
            Logger.warn("Stored license key cannot be verified, it is not used");
        }
    }
}
