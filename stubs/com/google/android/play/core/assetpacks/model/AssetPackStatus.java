package com.google.android.play.core.assetpacks.model;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: the statuses a pack moves
 * through. A download goes PENDING, DOWNLOADING, TRANSFERRING, COMPLETED; the values below
 * COMPLETED are the ones a cancel can still stop.
 */
public final class AssetPackStatus {
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    public static final int TRANSFERRING = 3;
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int NOT_INSTALLED = 8;

    private AssetPackStatus() { }
}
