/*
 * Answers whether a named screen shows a QR code or a named feature is on, by reading
 * configuration → "flags" → group → name from the consent store on every call.
 */
package com.lansano.otpublishers.headless.UI.mobiledatautils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.ConsentStore;

import org.json.JSONObject;

/**
 * The configuration's per-screen switches: "flags" → "qrCode" (screen → QR code shown) and
 * "features" (feature → on).
 */
public final class MobileDataUtils {
    private MobileDataUtils() { }

    public static boolean isQrCodeEnabled(@Nullable Context context, String screen) {
        return enabled(context, "qrCode", screen);
    }

    public static boolean isFeatureEnabled(@Nullable Context context, String feature) {
        return enabled(context, "features", feature);
    }

    /**
     * Walks the nested objects with a null check at each level, so a null context, no
     * configuration or any missing level gives false; e.g. {"flags":{"features":{"x":true}}} makes
     * isFeatureEnabled(ctx, "x") true and isQrCodeEnabled(ctx, "x") false.
     */
    private static boolean enabled(@Nullable Context context, String group, String name) {
        JSONObject configuration = context == null ? null : new ConsentStore(context).getConfiguration();
        JSONObject flags = configuration == null ? null : configuration.optJSONObject("flags");
        JSONObject switches = flags == null ? null : flags.optJSONObject(group);
        return switches != null && switches.optBoolean(name);
    }
}
