/*
 * Stores one status per purpose exactly as passed to the constructor and hands each back
 * unchanged, so a null argument is returned as null by its getter.
 */
package com.lansano.otpublishers.headless.gcm.consent;

import androidx.annotation.Nullable;

/**
 * The four Google consent-mode purposes; null where the configuration maps no known group.
 */
public class OTGoogleConsentType {
    private final OTGCMConsentStatus adStorage;
    private final OTGCMConsentStatus adUserData;
    private final OTGCMConsentStatus adPersonalization;
    private final OTGCMConsentStatus analyticsStorage;

    /**
     * All four parameters share one type, so arguments passed in the wrong order still compile;
     * the order is ad storage, ad user data, ad personalization, analytics storage.
     */
    public OTGoogleConsentType(OTGCMConsentStatus adStorage, OTGCMConsentStatus adUserData,
            OTGCMConsentStatus adPersonalization, OTGCMConsentStatus analyticsStorage) {
        this.adStorage = adStorage;
        this.adUserData = adUserData;
        this.adPersonalization = adPersonalization;
        this.analyticsStorage = analyticsStorage;
    }

    @Nullable
    public OTGCMConsentStatus getAdStorage() {
        return adStorage;
    }

    @Nullable
    public OTGCMConsentStatus getAdUserData() {
        return adUserData;
    }

    @Nullable
    public OTGCMConsentStatus getAdPersonalization() {
        return adPersonalization;
    }

    @Nullable
    public OTGCMConsentStatus getAnalyticsStorage() {
        return analyticsStorage;
    }
}
