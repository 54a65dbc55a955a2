/*
 * Holds a numeric code and a message telling why a consent view was shown; both are fixed at
 * construction, and toString renders them.
 */
package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

import androidx.annotation.NonNull;

/**
 * Why a consent view was shown, handed to OTEventListener.onShowBanner.
 */
public class OTUIDisplayReason {
    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenation prints a null message as the text null, e.g. code 1 with no message gives
        // OTUIDisplayReason{code=1, message='null'}.
        return "OTUIDisplayReason{code=" + responseCode + ", message='" + responseMessage + "'}";
    }
}
