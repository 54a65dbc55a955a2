package com.lansano.otpublishers.headless.Public;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Public.Response.OTResponse;

/**
 * Answer to OTPublishersHeadlessSDK.startSDK, delivered on the main thread.
 */
public interface OTCallback {
    void onSuccess(@NonNull OTResponse otResponse);

    void onFailure(@NonNull OTResponse otResponse);
}
