package com.lansano.otpublishers.headless.Internal;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * String checks, and the UI theme choice made from the theme name startSDK stored.
 */
public final class OTStringUtils {
    /** The theme name (OTUXParams.setOTSDKTheme) that asks for the SDK's own UI theme. */
    private static final String SDK_UI_THEME = "OT_SDK_UI_THEME";

    private OTStringUtils() { }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /** True when the app asked for the SDK's own theme, so views inflate with it. */
    public static boolean shouldUseContextTheme(Context context) {
        return SDK_UI_THEME.equals(new ConsentStore(context).getTheme());
    }
}
