package com.lansano.otpublishers.headless.Public.DataModel;

import android.graphics.drawable.Drawable;

/**
 * What the app hands to the consent UI: the logo shown when the SDK works offline.
 */
public class OTConfiguration {
    private final Drawable pcLogo;

    public OTConfiguration(Drawable pcLogo) {
        this.pcLogo = pcLogo;
    }

    public Drawable getPcLogo() {
        return pcLogo;
    }
}
