/*
 * Non-final public static int fields named a to y in an abstract class without methods, so their
 * values can be read or reassigned from anywhere.
 */
package com.lansano.otpublishers.headless;

public abstract class f {
    public static int a = 2131755092;

    public static int b = 2131755093;

    public static int c = 2131755096;

    public static int d = 2131755238;

    public static int e = 2131755241;

    /**
     * This field has the same name as its class. Inside the class, a bare f is this int, not the
     * type.
     */
    public static int f = 2131755242;

    public static int g = 2131755251;

    public static int h = 2131755253;

    public static int i = 2131755254;

    public static int j = 2131755256;

    public static int k = 2131755257;

    public static int l = 2131755258;

    public static int m = 2131755259;

    public static int n = 2131755260;

    public static int o = 2131755265;

    public static int p = 2131755266;

    public static int q = 2131755267;

    public static int r = 2131755268;

    public static int s = 2131755269;

    public static int t = 2131755270;

    public static int u = 2131755271;

    public static int v = 2131755272;

    public static int w = 2131755315;

    public static int x = 2131755338;

    public static int y = 2131755339;
}
