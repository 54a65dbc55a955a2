/*
 * Only mutable public static int fields, in an abstract class with no methods and no constructor
 * logic.
 */
package com.lansano.otpublishers.headless;

public abstract class b {
    public static int a = 2131165979;

    public static int b = 2131165984;

    public static int c = 2131166007;

    public static int d = 2131166011;

    public static int e = 2131166012;
}
