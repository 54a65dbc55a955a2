/*
 * An immutable pair of the per-purpose statuses and the consent status, both fixed by the
 * constructor and only read back through the getters.
 */
package com.lansano.otpublishers.headless.gcm.consent;

import androidx.annotation.Nullable;

/**
 * Google consent-mode data: the purposes' statuses and whether consent was given.
 */
public class OTGoogleConsentModeData {
    private final OTGoogleConsentType consentType;
    private final OTSDKStatus sdkStatus;

    public OTGoogleConsentModeData(OTGoogleConsentType consentType, OTSDKStatus sdkStatus) {
        this.consentType = consentType;
        this.sdkStatus = sdkStatus;
    }

    /**
     * The constructor does not check for null, so a null consentType comes back here.
     */
    @Nullable
    public OTGoogleConsentType getConsentType() {
        return consentType;
    }

    public OTSDKStatus getSdkStatus() {
        return sdkStatus;
    }
}
