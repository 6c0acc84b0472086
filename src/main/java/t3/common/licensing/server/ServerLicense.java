/*
 * Immutable licence value holding an edition, an expiry instant, the status to record and a
 * new-trial flag. LicenseRegistry.setCurrentLicense takes the registry status from getStatus when
 * this type is installed.
 */
package t3.common.licensing.server;

import java.time.Instant;

import t3.common.licensing.License;
import t3.common.licensing.LicenseStatus;
import t3.utils.Edition;

/**
 * A licence issued by the licence server (edition, expiry, status, new-trial flag).
 */
public final class ServerLicense implements License {

    private final Edition edition;
    private final Instant expiry;
    private final LicenseStatus status;
    private final boolean newTrial;

    public ServerLicense(Edition edition, Instant expiry, LicenseStatus status, boolean newTrial) {
        this.edition = edition;
        this.expiry = expiry;
        this.status = status;
        this.newTrial = newTrial;
    }

    @Override
    public Edition getEdition() {
        return edition;
    }

    @Override
    public boolean isExpired() {
        // A null expiry never expires. The clock is read on each call, so an installed licence can
        // turn expired while it stays installed.
        return expiry != null && Instant.now().isAfter(expiry);
    }

    public Instant getExpiry() {
        return expiry;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public boolean isNewTrial() {
        return newTrial;
    }
}
