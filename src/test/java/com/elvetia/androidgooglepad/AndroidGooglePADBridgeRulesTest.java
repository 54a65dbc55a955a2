/*
 * Each test drives the fixture's bridge, then compares the native callbacks it recorded, rendered
 * as strings with the callback handle 7, 1 first, against the expected list; calls() returns what
 * was recorded since its previous call, so a bare calls() discards earlier traffic. The journal
 * tests read and write the bridge's shared preferences directly, and the dialog tests press the
 * latest dialog's button through Robolectric's shadow.
 */
package com.elvetia.androidgooglepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;

/** The rules the bridge rests on: guards, error codes, the CANCELED path, the journal, the dialog. */
public class AndroidGooglePADBridgeRulesTest extends PadFixture {
    private static final long HOUR_MS = 60L * 60L * 1000L;

    @Test
    public void everyCallBeforeInitializeFailsOrReportsFailure() {
        // Never initialized, so each call below goes through the bridge's guard.
        AndroidGooglePADBridge fresh = new AndroidGooglePADBridge();
        fresh.setNativeCallbackHandle(7, 1);
        fresh.requestDownload(names("pack_a"));
        fresh.cancelDownload(names("pack_a"));
        fresh.requestRemoval("pack_a");
        assertFalse(fresh.queryPackStatesAsync(3, names("pack_a")));
        assertFalse(fresh.syncPackStatesAsync(names("pack_a")));
        assertFalse(fresh.showConfirmationDialog(4));
        // Five records for six calls: a failed sync reports only through its false return. Every
        // failure carries -100, and the dialog's result slot holds Integer.MIN_VALUE.
        assertEquals(List.of("nativeOnDownloadFailed(7, 1, [pack_a], -100)",
                             "nativeOnCancelFailed(7, 1, [pack_a], -100)",
                             "nativeOnRemovalFailed(7, 1, pack_a, -100)",
                             "nativeOnPackStatesQueryCompleted(7, 1, 3, false, -100, [pack_a])",
                             "nativeOnConfirmationDialogCompleted(7, 1, 4, -2147483648, -3)"), calls());
        assertNull(fresh.getPackLocation("pack_a"));
        assertArrayEquals(names(), fresh.consumePersistedCanceledPacks());
        assertFalse(fresh.isAppInForeground());
        assertNull(fresh.getInstallSourcePackageName());
        assertFalse(fresh.isInstalledFromGooglePlay());
    }

    @Test
    public void nullAndEmptyNameListsCompleteAtOnce() {
        // Null and empty lists both succeed at once; a query still reports completion with an
        // empty list, while a sync records nothing.
        assertTrue(bridge.queryPackStatesAsync(1, null));
        assertTrue(bridge.queryPackStatesAsync(2, names()));
        assertTrue(bridge.syncPackStatesAsync(null));
        assertTrue(bridge.syncPackStatesAsync(names()));
        assertEquals(List.of("nativeOnPackStatesQueryCompleted(7, 1, 1, true, 0, [])",
                             "nativeOnPackStatesQueryCompleted(7, 1, 2, true, 0, [])"), calls());
    }

    @Test
    public void errorCodesComeFromAssetPackExceptionElseInternalError() {
        // pack_x makes the fixture's manager fail with code -2, which each failure report carries;
        // one unknown name fails the whole query, and the report lists every name asked for.
        bridge.cancelDownload(names("pack_x"));
        bridge.requestRemoval("pack_x");
        assertTrue(bridge.queryPackStatesAsync(6, names("pack_a", "pack_x")));
        assertTrue(bridge.syncPackStatesAsync(names("pack_x")));
        assertEquals(List.of("nativeOnCancelFailed(7, 1, [pack_x], -2)",
                             "nativeOnRemovalFailed(7, 1, pack_x, -2)",
                             "nativeOnPackStatesQueryCompleted(7, 1, 6, false, -2, [pack_a,pack_x])"), calls());
        // The failed query cached nothing, even for the known pack_a.
        assertNull(bridge.getPackState("pack_a"));

        assertEquals(-7, AndroidGooglePADBridge.getAssetPackErrorCode(new AssetPackException(-7, "denied")));
        assertEquals(AssetPackErrorCode.INTERNAL_ERROR, AndroidGooglePADBridge.getAssetPackErrorCode(new IllegalStateException()));
    }

    @Test
    public void canceledStateIsJournaledThenDispatchedOnce() {
        bridge.requestDownload(names("pack_a", "pack_b"));
        steps(1);
        calls();

        // The listener alone: the cancellation callback replaces the generic one.
        bridge.assetPackManager.cancel(List.of("pack_b"));
        List<String> calls = calls();
        assertEquals(1, calls.size());
        // After the pack come status 6, then 0, then 1000 of 4000 bytes and 25 percent; the last
        // argument is left unchecked.
        assertTrue(calls.get(0).startsWith("nativeOnPackCancellationObserved(7, 1, pack_b, 6, 0, 1000, 4000, 25, "));
        assertEquals(AssetPackStatus.CANCELED, bridge.getPackState("pack_b").status);

        // Without a handle nothing is dispatched, but the journal still records the pack.
        bridge.setNativeCallbackHandle(0, 0);
        bridge.cancelDownload(names("pack_a"));
        assertEquals(List.of(), calls());
        // Compared as a set because the journal's order is not fixed; it holds pack_b from the
        // listener path and pack_a from the direct cancel.
        assertEquals(Set.of("pack_a", "pack_b"), Set.of(bridge.consumePersistedCanceledPacks()));
    }

    @Test
    public void journalIsConsumedOnlyWhenFreshAndOfThisVersion() throws Exception {
        long version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        long now = System.currentTimeMillis();

        // Each case writes a one-pack journal, then consumes it: one hour old and four minutes
        // ahead are accepted; 25 hours old, six minutes ahead, the next version code and timestamp
        // 0 are not.
        assertConsumed(true, version, now - HOUR_MS);
        assertArrayEquals("consuming clears the journal", names(), bridge.consumePersistedCanceledPacks());
        assertConsumed(true, version, now + 4 * 60 * 1000);
        assertConsumed(false, version, now - 25 * HOUR_MS);
        assertConsumed(false, version, now + 6 * 60 * 1000);
        assertConsumed(false, version + 1, now);
        assertConsumed(false, version, 0);
        // A rejected journal is still removed when consumed.
        assertTrue(journal().getAll().isEmpty());
    }

    @Test
    public void oneConfirmationDialogAtATime() {
        assertTrue(bridge.showConfirmationDialog(1));
        assertFalse(bridge.showConfirmationDialog(2));
        // The second request is refused at once and reported with a result of Integer.MIN_VALUE.
        assertEquals(List.of("nativeOnConfirmationDialogCompleted(7, 1, 2, -2147483648, -3)"), calls());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button reports -1, which is AlertDialog.BUTTON_POSITIVE, and closing the
        // dialog frees the slot for request 3.
        assertEquals(List.of("nativeOnConfirmationDialogCompleted(7, 1, 1, -1, 0)"), calls());
        assertTrue(bridge.showConfirmationDialog(3));
    }

    @Test
    public void failedConfirmationDialogReportsItsErrorAndFreesTheSlot() {
        activity.finish();
        // With the activity finished the request is still accepted, but it then reports -100 and
        // clears the in-flight flag.
        assertTrue(bridge.showConfirmationDialog(5));
        assertEquals(List.of("nativeOnConfirmationDialogCompleted(7, 1, 5, -2147483648, -100)"), calls());
        assertFalse(bridge.confirmationDialogInFlight.get());
    }

    @Test
    public void confirmationTaskRunAfterShutdownReportsInternalError() throws Exception {
        // A one-element array lets the lambda hand its result back to the test thread.
        boolean[] shown = new boolean[1];
        Thread gameThread = new Thread(() -> shown[0] = bridge.showConfirmationDialog(6));
        gameThread.start();
        gameThread.join();
        assertTrue(shown[0]);

        bridge.shutdown();
        bridge.setNativeCallbackHandle(8, 2);
        // The report carries the handle set after shutdown, so the handle is read when the report
        // is sent, not when the dialog was requested.
        assertEquals(List.of("nativeOnConfirmationDialogCompleted(8, 2, 6, -2147483648, -100)"), calls());
    }

    @Test
    public void shutdownClearsHandleAndCache() {
        bridge.requestDownload(names("pack_a", "pack_b"));
        steps(1);
        calls();

        bridge.shutdown();
        assertEquals(0, bridge.getAllPackStates().length);
        bridge.requestDownload(names("pack_a"));
        steps(10);
        // Shutdown also cleared the handle, so ten steps of a new download record nothing.
        assertEquals(List.of(), calls());
    }

    /**
     * Writes the journal's three keys directly, then checks whether consuming returns pack_a.
     */
    private void assertConsumed(boolean consumed, long versionCode, long timestampMs) {
        journal().edit()
                .putStringSet("packNames", Set.of("pack_a"))
                .putLong("versionCode", versionCode)
                .putLong("timestampMs", timestampMs)
                .commit();
        assertArrayEquals(consumed ? names("pack_a") : names(), bridge.consumePersistedCanceledPacks());
    }

    private SharedPreferences journal() {
        return activity.getSharedPreferences("AndroidGooglePADCancellationJournal", Context.MODE_PRIVATE);
    }
}
