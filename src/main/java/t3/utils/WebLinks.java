/*
 * Holds fixed web addresses and builds from them either a plain URL or an SWT anchor. Each toLink
 * or withCampaign call starts a fresh Link copy of the address, so the enum constants never
 * change. Link then appends utm_* query parameters in call order and renders the result with toUrl
 * or toLink.
 */
package t3.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Web addresses the program opens in the system browser; vendor pages are placeholders.
 */
public enum WebLinks {
    MONGO_ATLAS("https://www.mongodb.com/cloud/atlas"),
    LICENSE_MANAGER("https://vendor.example/license-manager"),
    COMPARE_EDITIONS("https://vendor.example/compare-editions"),
    BUY_LICENSE("https://vendor.example/buy"),
    SUPPORT("https://vendor.example/support"),
    ACTIVATION_TROUBLESHOOTING("https://vendor.example/activation-troubleshooting");

    private final String url;

    WebLinks(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** An SWT Link anchor: &lt;a href="url"&gt;text&lt;/a&gt;. */
    public String toLink(String text) {
        return new Link(url).toLink(text);
    }

    public Link withCampaign(String campaign) {
        return new Link(url).withCampaign(campaign);
    }

    /** A web address with campaign tags (utm_* query parameters). */
    public static final class Link {
        /**
         * Mutable: each with* call changes this Link and returns it, so calls can be chained.
         */
        private final StringBuilder url;

        Link(String url) {
            this.url = new StringBuilder(url);
        }

        private Link param(String name, String value) {
            // The first parameter opens the query with ? and later ones join with &. Values are
            // UTF-8 form-encoded, so withCampaign("spring sale") appends
            // ?utm_campaign=spring+sale.
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        public Link withCampaign(String campaign) {
            return param("utm_campaign", campaign);
        }

        public Link withMedium(String medium) {
            return param("utm_medium", medium);
        }

        public Link withSource(String source) {
            return param("utm_source", source);
        }

        public Link withContent(String content) {
            return param("utm_content", content);
        }

        public String toUrl() {
            return url.toString();
        }

        public String toLink(String text) {
            return "<a href=\"" + url + "\">" + text + "</a>";
        }
    }
}
