package com.lansano.otpublishers.headless.Internal.Network;

import android.content.Context;

/**
 * Proxy settings from the configuration's "flags".
 */
public final class ProxyUtils {
    private ProxyUtils() { }

    /** Tandem proxy mode loads resources through the network even when offline data exists. */
    public static boolean isTandemProxyModeEnabled(Context context) {
        return ConnectivityUtils.flag(context, "tandemProxyMode");
    }
}
