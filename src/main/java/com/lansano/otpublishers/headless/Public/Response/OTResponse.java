package com.lansano.otpublishers.headless.Public.Response;

import androidx.annotation.NonNull;

/**
 * Result of startSDK: a type ("OT_SUCCESS" or "OT_ERROR"), the HTTP status (0 when no answer came),
 * and a message.
 */
public class OTResponse {
    private final String responseType;
    private final int responseCode;
    private final String responseMessage;

    public OTResponse(String responseType, int responseCode, String responseMessage) {
        this.responseType = responseType;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    @NonNull
    @Override
    public String toString() {
        return "OTResponse{type='" + responseType + "', code=" + responseCode + ", message='"
                + responseMessage + "'}";
    }
}
