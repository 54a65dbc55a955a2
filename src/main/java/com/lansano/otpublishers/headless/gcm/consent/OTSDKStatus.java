package com.lansano.otpublishers.headless.gcm.consent;

/**
 * Whether the user has given (saved) consent yet.
 */
public enum OTSDKStatus {
    NOT_INITIALIZED,
    CONSENT_GIVEN
}
