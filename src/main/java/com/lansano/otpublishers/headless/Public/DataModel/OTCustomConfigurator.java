package com.lansano.otpublishers.headless.Public.DataModel;

import androidx.annotation.Nullable;

/**
 * Proxy settings for the SDK's resources.
 */
public class OTCustomConfigurator {
    /**
     * The URL to load the resource through instead of its own, or null to load it directly. No
     * proxy domain is configured in this SDK, so it is always null.
     */
    @Nullable
    public static String getProxyDomainURLString(OTProxyType type) {
        return null;
    }
}
