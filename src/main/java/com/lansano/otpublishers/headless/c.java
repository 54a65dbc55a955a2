/*
 * Mutable public static int fields only; field c shares the class name, so c.c names it.
 */
package com.lansano.otpublishers.headless;

public abstract class c {
    public static int a = 2131230881;

    public static int b = 2131230899;

    public static int c = 2131230997;

    public static int d = 2131230998;

    public static int e = 2131230999;

    public static int f = 2131231002;
}
