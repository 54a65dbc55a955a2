package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: the states of the packs one
 * request named, keyed by pack name.
 */
public final class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = Collections.unmodifiableMap(packStates);
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
