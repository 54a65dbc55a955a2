package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Google Play's asset-pack service, which is not served: the failure of a request,
 * carrying an AssetPackErrorCode.
 */
public class AssetPackException extends RuntimeException {
    private final int errorCode;

    public AssetPackException(int errorCode, String message) {
        super(message + " (error " + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
