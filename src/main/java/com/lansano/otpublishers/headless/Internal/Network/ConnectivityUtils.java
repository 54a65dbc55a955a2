package com.lansano.otpublishers.headless.Internal.Network;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.ConsentStore;

import org.json.JSONObject;

/**
 * The configuration's offline settings ("flags": "offlineMode", "offlineDataAvailable"): offline
 * mode loads nothing from the network, and offline data means the app's own resources are used.
 */
public final class ConnectivityUtils {
    private ConnectivityUtils() { }

    public static boolean isOfflineMode(@Nullable Context context) {
        return flag(context, "offlineMode");
    }

    public static boolean isOfflineDataAvailable(@Nullable Context context) {
        return flag(context, "offlineDataAvailable");
    }

    /** A boolean in the stored configuration's "flags"; false without one. */
    public static boolean flag(@Nullable Context context, String name) {
        JSONObject configuration = context == null ? null : new ConsentStore(context).getConfiguration();
        JSONObject flags = configuration == null ? null : configuration.optJSONObject("flags");
        return flags != null && flags.optBoolean(name);
    }
}
