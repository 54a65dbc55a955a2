package com.epicgames.unreal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's activity (the engine can't be had here): a plain Activity that
 * loads the engine's native side, as the engine does on start, and whose static Get() returns the
 * running instance, or null while none is created.
 */
public class GameActivity extends Activity {
    private static GameActivity current;

    public static GameActivity Get() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeCalls.load();
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
