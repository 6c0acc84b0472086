package t3.dataman.gui.welcome;

import org.pmw.tinylog.Logger;

import t3.utils.OsUtils;
import t3.utils.WebLinks;
import t3.utils.analytics.ShareAnalytics;

/* handles navigation requests coming from the quickstart browser */
class LocationListener extends org.eclipse.swt.browser.LocationAdapter {
    final WebWelcomeTab tab;
    LocationListener(final WebWelcomeTab tab) {
        this.tab = tab;
    }
    @Override
    public void changing(final org.eclipse.swt.browser.LocationEvent event) {
        // Only about:blank is allowed through here; every other location starts blocked and is
        // re-allowed only for the video links below.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }
        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://")
            || event.location.startsWith("https://")) {
            // Only an exact URL match is logged as an analytics event; the link is still opened or
            // loaded by the branches below.
            if (WebLinks.MONGO_ATLAS.getUrl().equals(event.location)) {
                ShareAnalytics.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            }
            // On Linux and Windows every web link leaves the embedded browser; elsewhere a link
            // containing one of the video markers loads in place.
            if (OsUtils.isLinux() || OsUtils.isWindows()) {
                tab.openExternalUrl(event.location);
            } else {
                // video links are allowed to load inside the browser
                if (event.location.contains("youtube") || event.location.contains("vendor.example/videos/") || event.location.contains("links.vendor.example/quickstart-video") || event.location.contains("vimeo") ) {
                    event.doit = true;
                } else {
                    tab.openExternalUrl(event.location);
                }
            }
        }
        if (event.location.startsWith("three://connect/")) {
            tab.handleConnect(event.location.substring("three://connect/".length()));
        } else if (event.location.startsWith("three://license/")) {
            tab.handleLicense(event.location.substring("three://license/".length()));
        }
    }
}
