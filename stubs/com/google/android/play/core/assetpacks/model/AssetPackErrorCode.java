package com.google.android.play.core.assetpacks.model;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: the error codes that its
 * states and AssetPackException carry.
 */
public final class AssetPackErrorCode {
    public static final int NO_ERROR = 0;
    /** The pack is neither in the source folder nor installed. */
    public static final int PACK_UNAVAILABLE = -2;
    public static final int INTERNAL_ERROR = -100;

    private AssetPackErrorCode() { }
}
