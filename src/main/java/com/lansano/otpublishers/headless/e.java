/*
 * Mutable public static int fields in an abstract class without methods. None is final, so readers
 * pick up the current value at run time, and any code may reassign it. Names run A to Z, a to z,
 * plus one suffixed name, a0.
 */
package com.lansano.otpublishers.headless;

public abstract class e {
    public static int A = 2131493015;

    public static int B = 2131493016;

    public static int C = 2131493018;

    public static int D = 2131493019;

    public static int E = 2131493020;

    public static int F = 2131493021;

    public static int G = 2131493023;

    public static int H = 2131493024;

    public static int I = 2131493025;

    public static int J = 2131493026;

    public static int K = 2131493027;

    public static int L = 2131493028;

    public static int M = 2131493029;

    public static int N = 2131493030;

    public static int O = 2131493031;

    public static int P = 2131493032;

    public static int Q = 2131493033;

    public static int R = 2131493034;

    public static int S = 2131493035;

    public static int T = 2131493036;

    public static int U = 2131493037;

    public static int V = 2131493038;

    public static int W = 2131493039;

    public static int X = 2131493040;

    public static int Y = 2131493041;

    public static int Z = 2131493042;

    /**
     * Separate from A because names are case sensitive. Within this class, a also takes precedence
     * over the sibling class a whenever a simple name could mean either.
     */
    public static int a = 2131492917;

    /**
     * This is the only name in this class with a digit suffix. It is unrelated to a apart from its
     * spelling.
     */
    public static int a0 = 2131493043;

    public static int b = 2131492919;

    public static int c = 2131492920;

    public static int d = 2131492921;

    /**
     * Field e shares the class name. Outside the class, e.e reads it. Inside, a bare e resolves to
     * this int.
     */
    public static int e = 2131492922;

    public static int f = 2131492923;

    public static int g = 2131492924;

    public static int h = 2131492925;

    public static int i = 2131492926;

    public static int j = 2131492927;

    public static int k = 2131492996;

    public static int l = 2131492997;

    public static int m = 2131492998;

    public static int n = 2131492999;

    public static int o = 2131493000;

    public static int p = 2131493001;

    public static int q = 2131493002;

    public static int r = 2131493003;

    public static int s = 2131493005;

    public static int t = 2131493006;

    public static int u = 2131493007;

    public static int v = 2131493009;

    public static int w = 2131493010;

    public static int x = 2131493011;

    public static int y = 2131493013;

    public static int z = 2131493014;
}
