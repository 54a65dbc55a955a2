package com.epicgames.unreal;

/**
 * Stand-in for the game engine's native side, Java end: the JNI library built from
 * stubs/c/engine_native.c implements the plug-ins' native callbacks and records each call; take()
 * returns the recorded lines in call order and clears them. The library is loaded once, from the
 * path that the system property engine.native.lib names (the build sets it).
 */
public final class NativeCalls {
    static {
        System.load(System.getProperty("engine.native.lib"));
    }

    private NativeCalls() { }

    /** Loads the library; every native method of the plug-ins works from then on. */
    public static void load() { }

    public static native String[] take();
}
