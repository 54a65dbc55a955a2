package com.google.android.play.core.assetpacks;

import android.content.Context;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: hands out an AssetPackManager
 * for the app. Each call gives a manager of its own; what they share is the app's storage.
 */
public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() { }

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
