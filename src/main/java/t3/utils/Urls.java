package t3.utils;

/** Addresses of the activation pages; the same table as WebLinks. toString() is the address. */
public enum Urls {
    ACTIVATION_TROUBLESHOOTING(WebLinks.ACTIVATION_TROUBLESHOOTING), PURCHASE(WebLinks.BUY_LICENSE);

    private final WebLinks link;

    Urls(WebLinks link) {
        this.link = link;
    }

    /**
     * Reads through WebLinks, so an address changed there changes here too.
     */
    public String getUrl() {
        return link.getUrl();
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
