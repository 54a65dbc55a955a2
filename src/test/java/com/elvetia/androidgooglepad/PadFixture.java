package com.elvetia.androidgooglepad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epicgames.unreal.GameActivity;
import com.epicgames.unreal.NativeCalls;
import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The engine's side for the bridge tests: two packs in a source folder (pack_a: 300 + 20 bytes,
 * pack_b: 1000 + 3000 bytes), the GameActivity running, a bridge initialized with handle 7,
 * generation 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PadFixture {
    static final String PACK_A_UPDATE = "nativeOnPackStateUpdated(7, 1, pack_a, ";
    static final String PACK_B_UPDATE = "nativeOnPackStateUpdated(7, 1, pack_b, ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    GameActivity activity;
    AndroidGooglePADBridge bridge;

    @Before
    public void startEngine() throws IOException {
        File source = folder.newFolder("packs");
        write(new File(source, "pack_a/a.bin"), 300);
        write(new File(source, "pack_a/sub/b.txt"), 20);
        write(new File(source, "pack_b/c.bin"), 1000);
        write(new File(source, "pack_b/d.bin"), 3000);
        System.setProperty(AssetPackManager.SOURCE_DIR_PROPERTY, source.getPath());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        bridge = new AndroidGooglePADBridge();
        assertTrue(bridge.initialize(activity));
        bridge.setNativeCallbackHandle(7, 1);
        NativeCalls.take();
    }

    /** Runs what is due on the main looper, then returns the native callbacks made so far. */
    static List<String> calls() {
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.asList(NativeCalls.take());
    }

    /** Lets n download steps pass. */
    static void steps(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AssetPackManager.STEP_MS * n));
    }

    static String[] names(String... names) {
        return names;
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }
}
