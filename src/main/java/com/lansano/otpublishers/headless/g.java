package com.lansano.otpublishers.headless;

/**
 * The fields are not final, so callers read them at run time instead of getting inlined copies.
 * Values rise from a to d.
 */
public abstract class g {
    public static int a = 2131820860;

    public static int b = 2131820862;

    public static int c = 2131820864;

    public static int d = 2131821104;
}
