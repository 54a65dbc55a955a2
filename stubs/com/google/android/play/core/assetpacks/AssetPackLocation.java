package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: where an installed pack's
 * files lie.
 */
public final class AssetPackLocation {
    /** The pack's files are plain files in the app's storage. */
    public static final int STORAGE_FILES = 0;

    private final int packStorageMethod;
    private final String assetsPath;

    AssetPackLocation(int packStorageMethod, String assetsPath) {
        this.packStorageMethod = packStorageMethod;
        this.assetsPath = assetsPath;
    }

    public int packStorageMethod() {
        return packStorageMethod;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
