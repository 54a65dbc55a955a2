package com.lansano.otpublishers.headless.gcm.consent;

/**
 * A Google consent-mode purpose's status.
 */
public enum OTGCMConsentStatus {
    GRANTED,
    DENIED
}
