package com.lansano.otpublishers.headless.Internal;

import androidx.annotation.Nullable;

/**
 * Link settings from the configuration.
 */
public final class LinkUtils {
    private LinkUtils() { }

    /** A configuration flag ("true" in any case) that switches a link feature on. */
    public static boolean isEnabled(@Nullable String flag) {
        return Boolean.parseBoolean(flag);
    }
}
