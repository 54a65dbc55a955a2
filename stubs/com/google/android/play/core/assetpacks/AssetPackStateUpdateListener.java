package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: told of every state a pack
 * moves to while it is registered with an AssetPackManager.
 */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
