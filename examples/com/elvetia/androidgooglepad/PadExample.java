/*
 * Builds two asset packs as files in a temporary folder and points the asset-pack manager at them
 * through a system property. It then drives AndroidGooglePADBridge on a Robolectric GameActivity:
 * download, status queries, locations, cancel, removal, the confirmation dialog, install-source
 * checks, an unknown pack and shutdown. Every print goes through print(String), which first runs
 * the work posted to the main looper. That way the native callbacks each call caused are printed
 * under it.
 */
package com.elvetia.androidgooglepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.epicgames.unreal.GameActivity;
import com.epicgames.unreal.NativeCalls;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The engine's part for the asset-pack bridge, under Robolectric: makes two packs in a folder,
 * drives the bridge as the engine's native side does, and prints each return value and each
 * native callback. Run: mvn -B -q test -Dtest=PadExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PadExample {
    @Test
    public void run() throws Exception {
        File source = Files.createTempDirectory("packs").toFile();
        write(new File(source, "pack_a/textures/ground.bin"), 3000);
        write(new File(source, "pack_a/readme.txt"), 120);
        // pack_b gets level1.map to level5.map of 1000 to 5000 bytes, 15000 bytes in all, against
        // pack_a's 3000 + 120 = 3120.
        for (int i = 1; i <= 5; i++) {
            write(new File(source, "pack_b/level" + i + ".map"), 1000 * i);
        }
        // Set before the activity and bridge exist, so the manager sees this folder from the first
        // request.
        System.setProperty(AssetPackManager.SOURCE_DIR_PROPERTY, source.getPath());

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AndroidGooglePADBridge bridge = new AndroidGooglePADBridge();
        print("initialize", bridge.initialize(activity));
        print("isInitialized", bridge.isInitialized());
        bridge.setNativeCallbackHandle(7, 1);

        bridge.requestDownload(new String[] {"pack_a", "pack_b"});
        print("requestDownload([pack_a, pack_b])");
        // The state is checked for null first, because the bridge may hold no state for the pack
        // until its first update. The loop has no bound: it steps until pack_a reports COMPLETED.
        while (bridge.getPackState("pack_a") == null || bridge.getPackState("pack_a").status != AssetPackStatus.COMPLETED) {
            // Advances the main looper's clock by one step, so delayed work posted for that step
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AssetPackManager.STEP_MS));
        }
        print("steps until pack_a is COMPLETED");

        print("queryPackStatesAsync(1, [pack_a, pack_b])", bridge.queryPackStatesAsync(1, new String[] {"pack_a", "pack_b"}));
        print("syncPackStatesAsync([pack_a, pack_b])", bridge.syncPackStatesAsync(new String[] {"pack_a", "pack_b"}));
        for (AndroidGooglePADBridge.PackStateSnapshot s : bridge.getAllPackStates()) {
            print("cached " + s.packName, s.status + ", " + s.bytesDownloaded + "/" + s.totalBytesToDownload + " bytes, " + s.transferProgressPercentage + "%");
        }
        print("getPackLocation(pack_a)", bridge.getPackLocation("pack_a"));
        print("getPackLocation(pack_b)", bridge.getPackLocation("pack_b"));

        bridge.cancelDownload(new String[] {"pack_b"});
        print("cancelDownload([pack_b])");
        // Printed through Arrays.toString so the returned array's pack names show, not its
        // identity.
        print("consumePersistedCanceledPacks", Arrays.toString(bridge.consumePersistedCanceledPacks()));

        bridge.requestRemoval("pack_a");
        print("requestRemoval(pack_a)");
        print("getPackLocation(pack_a)", bridge.getPackLocation("pack_a"));

        print("showConfirmationDialog(42)", bridge.showConfirmationDialog(42));
        // Clicks OK on the latest alert dialog shown, the one showConfirmationDialog just opened.
        // Any callback it posts is printed with the next line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        print("clicked OK");

        // Quoted so an empty name is visible in the output.
        print("getInstallSourcePackageName", "\"" + bridge.getInstallSourcePackageName() + "\"");
        print("isInstalledFromGooglePlay", bridge.isInstalledFromGooglePlay());
        print("isAppInForeground", bridge.isAppInForeground());

        // No pack_missing folder was written, so this asks for a pack the source does not have.
        bridge.requestDownload(new String[] {"pack_missing"});
        print("requestDownload([pack_missing])");

        bridge.shutdown();
        print("shutdown; isInitialized", bridge.isInitialized());
    }

    /** Lets posted work run, then prints the call's result and every native callback it caused. */
    private static void print(String call, Object result) {
        print(call + " -> " + result);
    }

    private static void print(String call) {
        // Runs everything posted to the main looper so far, so callbacks the bridge posted are
        // recorded before they are taken.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call);
        for (String line : NativeCalls.take()) {
            System.out.println("    native: " + line);
        }
    }

    /**
     * Creates the missing parent folders, then fills the file with size bytes of 'x'.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
    }
}
