/*
 * Callbacks the SDK fires as consent UI changes. showBannerUI calls onShowBanner. saveConsent
 * calls a clicked or confirm event and then a hide event for the interaction, except for
 * BANNER_CLOSE (hide only) and other types (neither), and allSDKViewsDismissed last.
 * addEventListener keeps only the listener added last.
 */
package com.lansano.otpublishers.headless.Public;

import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

/**
 * Consent UI events, sent on the main thread to every listener added with
 * OTPublishersHeadlessSDK.addEventListener.
 */
public interface OTEventListener {
    /**
     * interactionType is the string saveConsent was given, such as BANNER_ALLOW_ALL or PC_CONFIRM,
     * after consent is stored.
     */
    void allSDKViewsDismissed(String interactionType);

    void onBannerClickedAcceptAll();

    void onBannerClickedRejectAll();

    void onHideBanner();

    void onHidePreferenceCenter();

    void onHideVendorList();

    void onPreferenceCenterAcceptAll();

    void onPreferenceCenterConfirmChoices();

    void onPreferenceCenterPurposeConsentChanged(String groupId, int status);

    void onPreferenceCenterPurposeLegitimateInterestChanged(String groupId, int status);

    void onPreferenceCenterRejectAll();

    void onShowBanner(OTUIDisplayReason otuiDisplayReason);

    void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason);

    void onShowVendorList();

    void onVendorConfirmChoices();

    void onVendorListVendorConsentChanged(String vendorId, int status);

    void onVendorListVendorLegitimateInterestChanged(String vendorId, int status);
}
