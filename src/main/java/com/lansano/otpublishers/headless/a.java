/*
 * Public, non-final static int fields that any class can read or overwrite; the abstract class
 * declares no methods.
 */
package com.lansano.otpublishers.headless;

public abstract class a {
    public static int a = 2131099684;

    public static int b = 2131099707;

    public static int c = 2131099719;

    public static int d = 2131099769;

    public static int e = 2131099775;

    public static int f = 2131100458;
}
