package com.lansano.otpublishers.headless.Public.DataModel;

import java.net.URL;

/**
 * A resource the SDK could load through a proxy domain, with its original URL.
 */
public abstract class OTProxyType {
    final URL url;

    OTProxyType(URL url) {
        this.url = url;
    }

    /** The banner's logo. */
    public static final class BannerLogo extends OTProxyType {
        public BannerLogo(URL url) {
            super(url);
        }
    }
}
