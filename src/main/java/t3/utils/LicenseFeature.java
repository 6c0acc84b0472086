package t3.utils;

/** Licence entitlements of import/export, with the lowest edition that has them. */
public enum LicenseFeature {
    PYLO(Edition.ENTERPRISE), ORACLE_DB(Edition.ENTERPRISE), SYBASE_DB(Edition.ENTERPRISE), DB2(Edition.ENTERPRISE);

    /**
     * Package-private, and read by LicenseManager.hasFeature.
     */
    final Edition minimum;

    LicenseFeature(Edition minimum) {
        this.minimum = minimum;
    }
}
