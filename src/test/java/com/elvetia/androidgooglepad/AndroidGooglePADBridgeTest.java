/*
 * Each test calls the bridge as the engine would, advances the fixture's fake downloads with
 * steps(n) and compares the drained callback records. Status numbers in the records follow
 * AssetPackStatus (1 pending, 2 downloading, 3 transferring, 4 completed, 6 canceled, 8 not
 * installed), and each update record ends in the status, then 0, then bytes downloaded, total
 * bytes and percent.
 */
package com.elvetia.androidgooglepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One test for each of the bridge's calls, driving the bridge as the engine's native side does. */
public class AndroidGooglePADBridgeTest extends PadFixture {
    @Test
    public void startAndStop() {
        assertTrue(bridge.isInitialized());
        // Later records carry the new handle 9, 3.
        bridge.setNativeCallbackHandle(9, 3);
        bridge.requestDownload(names("pack_x"));
        assertEquals(List.of("nativeOnDownloadFailed(9, 3, [pack_x], -2)"), calls());

        bridge.shutdown();
        assertFalse(bridge.isInitialized());
        // Initialization works again after shutdown.
        assertTrue(bridge.initialize(activity));
        assertTrue(bridge.isInitialized());
    }

    @Test
    public void downloadPacks() {
        bridge.requestDownload(names("pack_a", "pack_b"));
        List<String> calls = calls();
        assertEquals("nativeOnDownloadStarted(7, 1, [pack_a,pack_b])", calls.get(0));
        // After the start record comes one pending update per pack in either order, hence the set.
        assertEquals(Set.of(PACK_A_UPDATE + "1, 0, 0, 320, 0)", PACK_B_UPDATE + "1, 0, 0, 4000, 0)"), new HashSet<>(calls.subList(1, 3)));

        steps(1);
        // Percent is truncated: 300 of 320 bytes gives 93, and 1000 of 4000 gives 25.
        assertEquals(Set.of(PACK_A_UPDATE + "2, 0, 300, 320, 93)", PACK_B_UPDATE + "2, 0, 1000, 4000, 25)"), new HashSet<>(calls()));
        steps(10);
        // pack_a's records are filtered out from pack_b's interleaved ones; it reaches 320 of 320
        // while still downloading, then transfers and completes.
        assertEquals(List.of(PACK_A_UPDATE + "2, 0, 320, 320, 100)", PACK_A_UPDATE + "3, 0, 320, 320, 100)", PACK_A_UPDATE + "4, 0, 320, 320, 100)"),
                calls().stream().filter(c -> c.startsWith(PACK_A_UPDATE)).toList());
        assertEquals(AssetPackStatus.COMPLETED, bridge.getPackState("pack_b").status);
    }

    @Test
    public void cancelDownloads() {
        bridge.requestDownload(names("pack_b"));
        steps(1);
        calls();

        bridge.cancelDownload(names("pack_b"));
        List<String> calls = calls();
        // Cancellation emits the observed record, then a canceled update, then the completion;
        // later steps add nothing and no location exists.
        assertTrue(calls.get(0).startsWith("nativeOnPackCancellationObserved(7, 1, pack_b, 6, 0, 1000, 4000, 25, "));
        assertEquals(List.of(PACK_B_UPDATE + "6, 0, 1000, 4000, 25)", "nativeOnCancelCompleted(7, 1, [pack_b])"), calls.subList(1, 3));
        steps(10);
        assertEquals(List.of(), calls());
        assertNull(bridge.getPackLocation("pack_b"));
    }

    @Test
    public void removePack() {
        bridge.requestDownload(names("pack_a"));
        steps(10);
        calls();

        bridge.requestRemoval("pack_a");
        // Removal reports a single completion and drops the cached state too.
        assertEquals(List.of("nativeOnRemovalCompleted(7, 1, pack_a)"), calls());
        assertNull(bridge.getPackLocation("pack_a"));
        assertNull(bridge.getPackState("pack_a"));
    }

    @Test
    public void queryPackStates() {
        assertTrue(bridge.queryPackStatesAsync(5, names("pack_a")));
        // A pack never downloaded reports not installed before the query completes.
        assertEquals(List.of(PACK_A_UPDATE + "8, 0, 0, 320, 0)", "nativeOnPackStatesQueryCompleted(7, 1, 5, true, 0, [pack_a])"), calls());
    }

    @Test
    public void syncPackStates() {
        assertTrue(bridge.syncPackStatesAsync(names("pack_a")));
        // Unlike a query, a sync sends no completion record, yet its state is cached.
        assertEquals(List.of(PACK_A_UPDATE + "8, 0, 0, 320, 0)"), calls());
        assertEquals(AssetPackStatus.NOT_INSTALLED, bridge.getPackState("pack_a").status);
    }

    @Test
    public void packLocation() {
        assertNull(bridge.getPackLocation("pack_a"));
        bridge.requestDownload(names("pack_a"));
        steps(10);

        File dir = new File(activity.getFilesDir(), "assetpacks/pack_a");
        // The location is "0|" followed by the pack's directory under files/assetpacks.
        assertEquals("0|" + dir.getPath(), bridge.getPackLocation("pack_a"));
        // The pack's nested file holds 20 bytes.
        assertEquals(20, new File(dir, "sub/b.txt").length());
    }

    @Test
    public void installSource() {
        // With no installer recorded, the bridge gives an empty string, not null.
        assertEquals("", bridge.getInstallSourcePackageName());
        assertFalse(bridge.isInstalledFromGooglePlay());

        // Setting the Play Store's package as installer flips both answers.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", bridge.getInstallSourcePackageName());
        assertTrue(bridge.isInstalledFromGooglePlay());
    }

    @Test
    public void confirmationDialog() {
        assertTrue(bridge.showConfirmationDialog(42));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result -1 is AlertDialog.BUTTON_POSITIVE, and 0 follows it on success.
        assertEquals(List.of("nativeOnConfirmationDialogCompleted(7, 1, 42, -1, 0)"), calls());
    }

    @Test
    public void cancellationJournalAcrossRestarts() {
        bridge.requestDownload(names("pack_b"));
        steps(1);
        bridge.cancelDownload(names("pack_b"));
        bridge.shutdown();

        AndroidGooglePADBridge restarted = new AndroidGooglePADBridge();
        // A new instance reads the journal the old one wrote; consuming empties it, so a second
        // read is empty.
        restarted.initialize(activity);
        assertArrayEquals(names("pack_b"), restarted.consumePersistedCanceledPacks());
        assertArrayEquals(names(), restarted.consumePersistedCanceledPacks());
    }

    @Test
    public void foregroundCheck() {
        assertTrue(bridge.isAppInForeground());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With the app's only process entry at cached importance, it no longer counts as
        // foreground.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        assertFalse(bridge.isAppInForeground());
    }

    @Test
    public void liveStatesAndCache() {
        bridge.requestDownload(names("pack_a", "pack_b"));
        steps(1);
        AndroidGooglePADBridge.PackStateSnapshot a = bridge.getPackState("pack_a");
        assertEquals(AssetPackStatus.DOWNLOADING, a.status);
        assertEquals(300, a.bytesDownloaded);
        assertEquals(320, a.totalBytesToDownload);
        assertEquals(93, a.transferProgressPercentage);

        steps(10);
        assertEquals(AssetPackStatus.COMPLETED, bridge.getPackState("pack_a").status);
        // Both packs stay in the cache after completing.
        assertEquals(2, bridge.getAllPackStates().length);
    }
}
