/*
 * Wraps the Play Asset Delivery AssetPackManager for a native host. Native code calls the public
 * methods after initialize(), and results come back through the native* JNI methods, tagged with
 * the handle and generation set by setNativeCallbackHandle. Pack states from fetch, cancel, state
 * queries and the registered listener are copied into packStateCache, which native code can poll.
 * A CANCELED state from the listener is also written to a SharedPreferences journal before it is
 * dispatched, and consumePersistedCanceledPacks later drains that journal, returning the names
 * only when they match the current version code and are recent. Confirmation dialogs run on the UI
 * thread through ConfirmationDialogTask and its listeners, which share the in-flight flag with
 * this class.
 */
package com.elvetia.androidgooglepad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state is guarded field by field: packStateCache by its own monitor, the journal by
 * cancellationJournalLock, the native handle by volatile fields, and the dialog guard by an atomic
 * flag, while initialized, assetPackManager and gameActivity are plain fields.
 */
public class AndroidGooglePADBridge
{
    private static final String TAG = "AndroidGooglePADBridge";
    /**
     * The SharedPreferences file and the three keys below make up the cancellation journal: one
     * set of pack names that share a single version code and a single timestamp.
     */
    private static final String CANCELLATION_PREFS = "AndroidGooglePADCancellationJournal";
    private static final String CANCELLATION_PACK_NAMES = "packNames";
    private static final String CANCELLATION_VERSION_CODE = "versionCode";
    private static final String CANCELLATION_TIMESTAMP_MS = "timestampMs";
    /**
     * 24 h = 86,400,000 ms; consumePersistedCanceledPacks drops a journal older than this.
     */
    private static final long CANCELLATION_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
    /**
     * 5 min = 300,000 ms of allowed clock skew: a journal stamped up to five minutes in the future
     * still counts as fresh, so an ageMs of -200,000 passes while -600,000 is rejected.
     */
    private static final long CANCELLATION_FUTURE_TOLERANCE_MS = 5L * 60L * 1000L;

    /**
     * A plain copy of one AssetPackState's fields. cacheAssetPackState builds a new instance for
     * every update and replaces the map entry, so the bridge never changes an instance after
     * storing it.
     */
    public static class PackStateSnapshot
    {
        public String packName;
        /**
         * status and errorCode hold the raw AssetPackStatus and AssetPackErrorCode values as PAD
         * reported them.
         */
        public int    status;
        public int    errorCode;
        public long   bytesDownloaded;
        public long   totalBytesToDownload;
        public int    transferProgressPercentage;
    }

    // Set via initialize().
    AssetPackManager assetPackManager;
    /**
     * Kept so shutdown can unregister exactly the listener that initialize registered; null while
     * none is registered.
     */
    private AssetPackStateUpdateListener stateUpdateListener;
    /**
     * ConfirmationDialogTask also reads this. After shutdown it is null, so
     * getInstallSourcePackageName, consumePersistedCanceledPacks and isAppInForeground return
     * their no-activity values.
     */
    Activity gameActivity;

    /**
     * Set only after the manager was obtained and the listener registered. initialize returns
     * early while it is true, so a second call keeps the first activity.
     */
    private boolean initialized = false;

    // Set by native code and read from callbacks on arbitrary threads. The generation is
    // passed back with every callback so native code can tell sessions apart.
    private volatile long                         nativeCallbackHandle = 0;
    private volatile int                          nativeCallbackGeneration = 0;
    /**
     * Package-private so ConfirmationDialogTask and its two listeners can clear it. It is true
     * from a successful compareAndSet in showConfirmationDialog until a listener, a dispatch
     * failure or shutdown resets it.
     */
    final AtomicBoolean confirmationDialogInFlight = new AtomicBoolean(false);
    /**
     * Serializes the read-modify-write in persistCanceledPack against the read-and-clear in
     * consumePersistedCanceledPacks, so a name added between another call's read and its clear is
     * not lost.
     */
    private final Object cancellationJournalLock = new Object();

    // Last known state of each pack, keyed by pack name.
    private final Map<String, PackStateSnapshot> packStateCache =
            new HashMap<>();

    /**
     * AssetPackException carries its own code; every other exception becomes INTERNAL_ERROR. It is
     * static and package-private so the confirmation classes use the same mapping.
     */
    static int getAssetPackErrorCode(Exception exception) {
        if (exception instanceof AssetPackException) {
            return ((AssetPackException) exception).getErrorCode();
        }
        return AssetPackErrorCode.INTERNAL_ERROR;
    }

    /**
     * Callers must hold the packStateCache monitor, because this method stores without locking. A
     * null state is ignored, and a later state for the same name replaces the earlier snapshot.
     */
    private void cacheAssetPackState(AssetPackState state)
    {
        if (state == null)
        {
            return;
        }

        PackStateSnapshot snapshot            = new PackStateSnapshot();
        snapshot.packName                   = state.name();
        snapshot.status                     = state.status();
        snapshot.errorCode                  = state.errorCode();
        snapshot.bytesDownloaded            = state.bytesDownloaded();
        snapshot.totalBytesToDownload       = state.totalBytesToDownload();
        snapshot.transferProgressPercentage = state.transferProgressPercentage();
        packStateCache.put(state.name(), snapshot);
    }

    /**
     * Locks the cache once around the whole loop, so getAllPackStates sees either none or all of
     * one result's packs.
     */
    private void cacheAssetPackStates(AssetPackStates states)
    {
        if (states == null)
        {
            return;
        }

        Map<String, AssetPackState> packStates = states.packStates();
        synchronized (packStateCache)
        {
            for (Map.Entry<String, AssetPackState> entry : packStates.entrySet())
            {
                cacheAssetPackState(entry.getValue());
            }
        }
    }

    /**
     * Returns -1 when there is no activity or the lookup throws. A journal stamped with -1 can
     * never be consumed, because consumePersistedCanceledPacks needs a non-negative current code
     * equal to the stored one.
     */
    private long getCurrentVersionCode() {
        if (gameActivity == null)
            return -1;

        try {
            return gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "Unable to read package version for cancellation journal: " + e.getMessage());
            return -1;
        }
    }

    /**
     * JNI entry points implemented natively. Each receives the handle and generation captured by
     * the notify method that calls it.
     */
    private native void nativeOnCancelCompleted(long callbackHandle, int callbackGeneration, String[] packNames);
    private native void nativeOnCancelFailed(long callbackHandle, int callbackGeneration, String[] packNames, int errorCode);
    private native void nativeOnConfirmationDialogCompleted(long callbackHandle, int callbackGeneration, long requestId, int result, int errorCode);
    private native void nativeOnDownloadFailed(long callbackHandle, int callbackGeneration, String[] packNames, int errorCode);
    private native void nativeOnDownloadStarted(long callbackHandle, int callbackGeneration, String[] packNames);
    private native void nativeOnPackStateUpdated(long callbackHandle, int callbackGeneration, String packName, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, int transferProgressPercentage);
    private native void nativeOnPackCancellationObserved(long callbackHandle, int callbackGeneration, String packName, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, int transferProgressPercentage, long observedAtMs);
    private native void nativeOnPackStatesQueryCompleted(long callbackHandle, int callbackGeneration, long requestId, boolean success, int errorCode, String[] packNames);
    private native void nativeOnRemovalCompleted(long callbackHandle, int callbackGeneration, String packName);
    private native void nativeOnRemovalFailed(long callbackHandle, int callbackGeneration, String packName, int errorCode);

    // -------------------------------------------------------------------------
    // Native notifications; each is skipped while no native handle is set.
    // -------------------------------------------------------------------------

    private void notifyAssetPackStatesUpdated(AssetPackStates states)
    {
        // Sends one generic state callback per pack; the two null checks cover a null result and a
        // null map.
        if (states == null)
        {
            return;
        }

        Map<String, AssetPackState> packStates = states.packStates();
        if (packStates == null)
        {
            return;
        }

        for (Map.Entry<String, AssetPackState> entry : packStates.entrySet())
        {
            notifyPackStateUpdated(entry.getValue());
        }
    }

    private void notifyCancelCompleted(String[] packNames)
    {
        // The volatile fields are copied once into locals, so the zero check and the native call
        // use the same handle even if setNativeCallbackHandle runs meanwhile. Every notify method
        // below follows this pattern.
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnCancelCompleted(callbackHandle, callbackGeneration, packNames);
        }
    }

    private void notifyCancelFailed(String[] packNames, int errorCode)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnCancelFailed(callbackHandle, callbackGeneration, packNames, errorCode);
        }
    }

    /**
     * Package-private and final because the confirmation dialog classes call it from their
     * listeners.
     */
    final void notifyConfirmationDialogCompleted(long requestId, int result, int errorCode)
    {
        long callbackHandle = nativeCallbackHandle;
        int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnConfirmationDialogCompleted(callbackHandle, callbackGeneration, requestId, result, errorCode);
        }
    }

    private void notifyDownloadFailed(String[] packNames, int errorCode)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnDownloadFailed(callbackHandle, callbackGeneration, packNames, errorCode);
        }
    }

    private void notifyDownloadStarted(String[] packNames)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnDownloadStarted(callbackHandle, callbackGeneration, packNames);
        }
    }

    /**
     * Returns whether the dedicated cancellation callback was sent. false (no handle, or a null
     * state) tells the listener to fall back to notifyPackStateUpdated.
     */
    private boolean notifyPackCancellationObserved(AssetPackState state, long observedAtMs)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle == 0 || state == null)
            return false;

        nativeOnPackCancellationObserved(callbackHandle,
                                         callbackGeneration,
                                         state.name(),
                                         state.status(),
                                         state.errorCode(),
                                         state.bytesDownloaded(),
                                         state.totalBytesToDownload(),
                                         state.transferProgressPercentage(),
                                         observedAtMs);
        return true;
    }

    private void notifyPackStateUpdated(AssetPackState state)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0 && state != null)
        {
            nativeOnPackStateUpdated(callbackHandle,
                                     callbackGeneration,
                                     state.name(),
                                     state.status(),
                                     state.errorCode(),
                                     state.bytesDownloaded(),
                                     state.totalBytesToDownload(),
                                     state.transferProgressPercentage());
        }
    }

    /**
     * returnedPackNames is the requested array on every path, or an empty array for an empty
     * query; it is never built from the names PAD returned.
     */
    private void notifyPackStatesQueryCompleted(long       requestId,
                                                boolean    success,
                                                int        errorCode,
                                                String[]   returnedPackNames)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnPackStatesQueryCompleted(callbackHandle,
                                             callbackGeneration,
                                             requestId,
                                             success,
                                             errorCode,
                                             returnedPackNames);
        }
    }

    private void notifyRemovalCompleted(String packName)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnRemovalCompleted(callbackHandle, callbackGeneration, packName);
        }
    }

    private void notifyRemovalFailed(String packName, int errorCode)
    {
        long callbackHandle = nativeCallbackHandle;
        final int callbackGeneration = nativeCallbackGeneration;
        if (callbackHandle != 0)
        {
            nativeOnRemovalFailed(callbackHandle, callbackGeneration, packName, errorCode);
        }
    }

    // Adds the pack to the persisted cancellation journal, stamped with the current
    // version code and time.
    private boolean persistCanceledPack(String packName) {
        // Returns false without writing when there is no activity or the name is null or empty.
        if (gameActivity == null || packName == null || packName.isEmpty())
            return false;

        synchronized (cancellationJournalLock) {
            SharedPreferences preferences =
                    gameActivity.getApplicationContext().getSharedPreferences(CANCELLATION_PREFS, Context.MODE_PRIVATE);
            // The stored set is copied before adding, since SharedPreferences does not allow
            // changes to the instance getStringSet returns. Duplicates collapse, so canceling the
            // same pack twice stores it once.
            Set<String> packNames = preferences.getStringSet(CANCELLATION_PACK_NAMES, Collections.emptySet());
            HashSet<String> mutablePackNames = packNames == null ? new HashSet<>() : new HashSet<>(packNames);
            mutablePackNames.add(packName);

            // Each add overwrites the version code and timestamp, so every name in the journal
            // shares the stamp of the latest cancellation. For example, pack A canceled 20 h ago
            // and pack B canceled 1 h ago are both judged 1 h old. commit writes synchronously,
            // and its result becomes this method's result.
            boolean committed = preferences.edit()
                    .putStringSet(CANCELLATION_PACK_NAMES, mutablePackNames)
                    .putLong(CANCELLATION_VERSION_CODE, getCurrentVersionCode())
                    .putLong(CANCELLATION_TIMESTAMP_MS, System.currentTimeMillis())
                    .commit();
            if (!committed)
                Log.w(TAG, "Failed to persist canceled asset pack state for " + packName);
            return committed;
        }
    }

    // -------------------------------------------------------------------------
    // Initialisation
    // -------------------------------------------------------------------------

    // Registers a PAD state update listener that forwards events via JNI.
    public boolean initialize(Activity activity)
    {
        // Idempotent: once initialized, further calls return true and ignore the new activity.
        if (initialized)
        {
            return true;
        }

        // gameActivity is assigned before the try, so it stays set if getting the manager or
        // registering throws. initialized then stays false, and a later call tries again.
        gameActivity = activity;

        try
        {
            assetPackManager = AssetPackManagerFactory.getInstance(activity);
            // If registration throws, assetPackManager is already set but initialized stays false,
            // so isInitialized still reports false.
            registerListener();
            initialized = true;
            Log.i(TAG, "Initialized successfully.");
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to initialize: " + e.getMessage());
            return false;
        }
    }

    public boolean isInitialized()
    {
        return initialized && assetPackManager != null;
    }

    public void setNativeCallbackHandle(long handle, int generation)
    {
        // A handle of 0 turns off every native notification until a non-zero handle is set again.
        nativeCallbackHandle = handle;
        nativeCallbackGeneration = generation;
    }

    // -------------------------------------------------------------------------
    // Shutdown
    // -------------------------------------------------------------------------

    public void shutdown()
    {
        // Even without initialization the handle is cleared, so no further native callback is
        // sent.
        if (!initialized)
        {
            setNativeCallbackHandle(0, 0);
            return;
        }

        try
        {
            // Runs before assetPackManager is nulled, because unregisterListener does nothing once
            // the manager is null.
            unregisterListener();
        }
        catch (Exception e)
        {
            Log.w(TAG, "Error during shutdown: " + e.getMessage());
        }

        assetPackManager = null;
        gameActivity     = null;
        initialized      = false;
        // Clearing the flag lets a later session request a dialog even if the pending dialog's
        // listeners never run. If they run later, their notification is skipped because the handle
        // is 0.
        confirmationDialogInFlight.set(false);
        setNativeCallbackHandle(0, 0);
        synchronized (packStateCache)
        {
            packStateCache.clear();
        }
        Log.i(TAG, "Shutdown completed.");
    }

    // -------------------------------------------------------------------------
    // PAD operations
    // -------------------------------------------------------------------------

    // Start downloading the given asset packs.
    public void requestDownload(String[] packNames)
    {
        // Failures, including not being initialized, are reported through notifyDownloadFailed
        // rather than thrown.
        if (!isInitialized())
        {
            Log.w(TAG, "requestDownload: not initialized.");
            notifyDownloadFailed(packNames, AssetPackErrorCode.INTERNAL_ERROR);
            return;
        }

        List<String> packNameList = Arrays.asList(packNames);
        // Later download progress for these packs reaches native code through PackStateListener,
        // not through this task.
        Task<AssetPackStates> task = assetPackManager.fetch(packNameList);

        task.addOnSuccessListener(new OnSuccessListener<AssetPackStates>()
        {
            public void handleStates(AssetPackStates states)
            {
                // The cache is updated first, so getPackState already reflects the fetch result
                // when native code receives the start notice and then one state callback per pack.
                cacheAssetPackStates(states);
                Log.i(TAG, "fetch() succeeded for " + packNameList.size() + " packs.");
                notifyDownloadStarted(packNames);
                notifyAssetPackStatesUpdated(states);
            }

            @Override
            public void onSuccess(AssetPackStates states) { handleStates(states); }
        });

        task.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Log.e(TAG, "fetch() failed: " + exception.getMessage());
                // Passes the caller's original array, so native code can match the failure to its
                // request.
                notifyDownloadFailed(packNames, getAssetPackErrorCode(exception));
            }
        });
    }

    // Cancel an in-progress download.
    public void cancelDownload(String[] packNames)
    {
        if (!isInitialized())
        {
            Log.w(TAG, "cancelDownload: not initialized.");
            notifyCancelFailed(packNames, AssetPackErrorCode.INTERNAL_ERROR);
            return;
        }

        List<String> packNameList = Arrays.asList(packNames);
        try
        {
            // cancel is synchronous and returns the resulting states, so all of the steps below
            // run on the caller's thread before cancelDownload returns.
            AssetPackStates states = assetPackManager.cancel(packNameList);
            cacheAssetPackStates(states);
            notifyAssetPackStatesUpdated(states);
            Log.i(TAG, "cancel() requested.");
            // Completion is reported after the per-pack state callbacks, so native code already
            // has the new states when it sees the completion.
            notifyCancelCompleted(packNames);
        }
        catch (Exception exception)
        {
            Log.e(TAG, "cancel() failed: " + exception.getMessage());
            notifyCancelFailed(packNames, getAssetPackErrorCode(exception));
        }
    }

    // Remove a downloaded asset pack.
    public void requestRemoval(final String packName)
    {
        if (!isInitialized())
        {
            Log.w(TAG, "requestRemoval: not initialized.");
            notifyRemovalFailed(packName, AssetPackErrorCode.INTERNAL_ERROR);
            return;
        }

        Task<Void> task = assetPackManager.removePack(packName);

        task.addOnSuccessListener(new OnSuccessListener<Void>()
        {
            public void handleSuccess(Void result)
            {
                synchronized (packStateCache)
                {
                    // Dropping the entry makes getPackState return null for this pack until a
                    // later update or query caches it again.
                    packStateCache.remove(packName);
                }
                Log.i(TAG, "removePack() succeeded for " + packName);
                notifyRemovalCompleted(packName);
            }

            @Override
            public void onSuccess(Void result) { handleSuccess(result); }
        });

        task.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Log.e(TAG, "removePack() failed for " + packName + ": " + exception.getMessage());
                notifyRemovalFailed(packName, getAssetPackErrorCode(exception));
            }
        });
    }

    // Resync cache from PAD and report the completion for the given request id.
    public boolean queryPackStatesAsync(final long requestId, final String[] packNames)
    {
        if (!isInitialized())
        {
            Log.w(TAG, "queryPackStatesAsync: not initialized. RequestId=" + requestId);
            notifyPackStatesQueryCompleted(requestId, false, AssetPackErrorCode.INTERNAL_ERROR, packNames);
            return false;
        }

        // A null or empty list completes at once with success and an empty name array, without
        // contacting PAD.
        if (packNames == null || packNames.length == 0)
        {
            notifyPackStatesQueryCompleted(requestId, true, AssetPackErrorCode.NO_ERROR, new String[0]);
            return true;
        }

        final long startedAtMs = System.currentTimeMillis();
        List<String> packNameList = Arrays.asList(packNames);
        try
        {
            // The return value only says whether the request was issued. The outcome arrives later
            // through notifyPackStatesQueryCompleted with the same requestId, from the success or
            // the failure listener.
            Task<AssetPackStates> task = assetPackManager.getPackStates(packNameList);
            task.addOnSuccessListener(new OnSuccessListener<AssetPackStates>()
            {
                public void handleStates(AssetPackStates states)
                {
                    // A successful task with a null result is reported as a failed query with
                    // INTERNAL_ERROR.
                    if (states == null)
                    {
                        Log.w(TAG, "queryPackStatesAsync: null state result. RequestId=" + requestId);
                        notifyPackStatesQueryCompleted(requestId, false, AssetPackErrorCode.INTERNAL_ERROR, packNames);
                        return;
                    }

                    // The order is: cache, then per-pack state callbacks, then completion. Native
                    // code therefore sees the refreshed states before the request is marked done.
                    cacheAssetPackStates(states);
                    notifyAssetPackStatesUpdated(states);
                    notifyPackStatesQueryCompleted(requestId, true, AssetPackErrorCode.NO_ERROR, packNames);
                    Log.i(TAG, "queryPackStatesAsync: completed request " + requestId
                         + " for " + packNames.length + " pack(s) in "
                         + (System.currentTimeMillis() - startedAtMs) + " ms.");
                }

                @Override
                public void onSuccess(AssetPackStates states) { handleStates(states); }
            });
            task.addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception exception)
                {
                    int errorCode = getAssetPackErrorCode(exception);
                    Log.w(TAG, "queryPackStatesAsync failed. RequestId=" + requestId
                         + " Error=" + errorCode
                         + " Message=" + exception.getMessage());
                    notifyPackStatesQueryCompleted(requestId, false, errorCode, packNames);
                }
            });
            return true;
        }
        catch (Exception exception)
        {
            // A synchronous throw from getPackStates is reported like a task failure, and the
            // method returns false.
            int errorCode = getAssetPackErrorCode(exception);
            Log.w(TAG, "queryPackStatesAsync request failed. RequestId=" + requestId
                 + " Error=" + errorCode
                 + " Message=" + exception.getMessage());
            notifyPackStatesQueryCompleted(requestId, false, errorCode, packNames);
            return false;
        }
    }

    // Refresh the cache from PAD without reporting a query completion.
    public boolean syncPackStatesAsync(String[] packNames)
    {
        // Performs the same refresh as queryPackStatesAsync but has no request id and no
        // completion callback. A null result or a failure is only logged, and native code learns
        // of the refresh only through per-pack state callbacks.
        if (!isInitialized())
        {
            Log.w(TAG, "syncPackStatesAsync: not initialized.");
            return false;
        }

        if (packNames == null || packNames.length == 0)
        {
            // A null or empty list is a no-op that counts as success.
            return true;
        }

        final long startedAtMs = System.currentTimeMillis();
        List<String> packNameList = Arrays.asList(packNames);
        try
        {
            Task<AssetPackStates> task = assetPackManager.getPackStates(packNameList);
            task.addOnSuccessListener(new OnSuccessListener<AssetPackStates>()
            {
                public void handleStates(AssetPackStates states)
                {
                    if (states != null)
                    {
                        cacheAssetPackStates(states);
                        notifyAssetPackStatesUpdated(states);
                        Log.i(TAG, "syncPackStatesAsync: synced " + packNames.length
                              + " pack(s) in " + (System.currentTimeMillis() - startedAtMs) + " ms.");
                    }
                    else
                    {
                        Log.w(TAG, "syncPackStatesAsync: getPackStates returned null after "
                             + (System.currentTimeMillis() - startedAtMs) + " ms.");
                    }
                }

                @Override
                public void onSuccess(AssetPackStates states) { handleStates(states); }
            });
            task.addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception exception)
                {
                    Log.w(TAG, "syncPackStatesAsync failed after "
                         + (System.currentTimeMillis() - startedAtMs) + " ms: "
                         + exception.getMessage());
                }
            });
            Log.i(TAG, "syncPackStatesAsync: requested sync for " + packNames.length + " pack(s).");
            // true means the request was issued, not that the sync succeeded.
            return true;
        }
        catch (Exception exception)
        {
            Log.w(TAG, "syncPackStatesAsync request failed after "
                 + (System.currentTimeMillis() - startedAtMs) + " ms: "
                 + exception.getMessage());
            return false;
        }
    }

    // Return the location of an already downloaded pack as "<storageMethod>|<assetsPath>".
    public String getPackLocation(String packName)
    {
        if (!isInitialized())
        {
            // Returns null when not initialized or when PAD returns no location for the pack.
            return null;
        }

        AssetPackLocation location = assetPackManager.getPackLocation(packName);
        if (location == null)
        {
            return null;
        }

        int storageMethod = location.packStorageMethod();
        String assetsPath = location.assetsPath();
        if (assetsPath == null)
        {
            assetsPath = "";
        }

        // Encodes two values as one string. Storage method 1 with path /p gives "1|/p", and a null
        // path gives "1|", so the separator is always present.
        return storageMethod + "|" + assetsPath;
    }

    // Returns the install-source package name when Android exposes one, otherwise an empty string.
    // Returns null only if the bridge is unavailable or the platform query fails.
    public String getInstallSourcePackageName()
    {
        // Needs only the activity, not full initialization, so it still answers after a failed
        // initialize but returns null after shutdown.
        if (gameActivity == null)
        {
            return null;
        }

        try
        {
            String installerPackageName =
                    gameActivity.getPackageManager().getInstallerPackageName(gameActivity.getPackageName());
            // A null installer becomes an empty string, which keeps null reserved for a failed
            // query.
            return installerPackageName != null ? installerPackageName : "";
        }
        catch (Exception e)
        {
            Log.w(TAG, "getInstallSourcePackageName failed: " + e.getMessage());
            return null;
        }
    }

    // True when the app was installed by the Play Store.
    public boolean isInstalledFromGooglePlay()
    {
        // A failed query (null) and an unrecorded installer (empty string) both give false; only
        // an exact string match gives true.
        String installerPackageName = getInstallSourcePackageName();
        if (installerPackageName == null)
        {
            return false;
        }

        return "com.android.vending".equals(installerPackageName);
    }

    // Show the Play confirmation dialog; the result is reported through JNI.
    public boolean showConfirmationDialog(final long requestId)
    {
        if (!isInitialized() || gameActivity == null)
        {
            Log.w(TAG, "showConfirmationDialog: bridge or activity is unavailable. RequestId=" + requestId);
            // Every path that returns false has already notified native code, with
            // Integer.MIN_VALUE as the result.
            notifyConfirmationDialogCompleted(requestId, Integer.MIN_VALUE, -3);
            return false;
        }

        // compareAndSet admits one request at a time. A second request while one is pending is
        // rejected and leaves the pending one untouched.
        if (!confirmationDialogInFlight.compareAndSet(false, true))
        {
            Log.w(TAG, "showConfirmationDialog: another confirmation is already active. RequestId=" + requestId);
            notifyConfirmationDialogCompleted(requestId, Integer.MIN_VALUE, -3);
            return false;
        }

        try
        {
            // The dialog is shown from the UI thread.
            gameActivity.runOnUiThread(new ConfirmationDialogTask(this, requestId));
        }
        catch (Exception exception)
        {
            // The flag is reset here because the task was never posted, so no listener will reset
            // it.
            confirmationDialogInFlight.set(false);
            int errorCode = getAssetPackErrorCode(exception);
            Log.w(TAG, "showConfirmationDialog dispatch failed. RequestId=" + requestId
                 + " Error=" + errorCode
                 + " Message=" + exception.getMessage());
            notifyConfirmationDialogCompleted(requestId, Integer.MIN_VALUE, errorCode);
            return false;
        }

        // true only means the task was posted; the result comes later from
        // ConfirmationSuccessListener or ConfirmationFailureListener.
        return true;
    }

    // Consume and clear the complete persisted cancellation journal. The packs are
    // returned only when the journal matches the current version code and is recent.
    public String[] consumePersistedCanceledPacks()
    {
        // Without an activity the journal cannot be read, so it is left untouched.
        if (gameActivity == null)
            return new String[0];

        synchronized (cancellationJournalLock) {
            SharedPreferences preferences =
                    gameActivity.getApplicationContext().getSharedPreferences(CANCELLATION_PREFS, Context.MODE_PRIVATE);
            Set<String> packNames = preferences.getStringSet(CANCELLATION_PACK_NAMES, Collections.emptySet());
            HashSet<String> consumedPackNames = packNames == null ? new HashSet<>() : new HashSet<>(packNames);
            // The defaults -1 and 0 make a missing version or timestamp fail the freshness test.
            long storedVersionCode = preferences.getLong(CANCELLATION_VERSION_CODE, -1);
            long storedTimestampMs = preferences.getLong(CANCELLATION_TIMESTAMP_MS, 0);
            long currentVersionCode = getCurrentVersionCode();
            // Example: a journal stored 2 h ago with the same version code gives ageMs =
            // 7,200,000, which lies within both bounds, so its names are returned. After an app
            // update the version codes differ and the names are discarded.
            long ageMs = System.currentTimeMillis() - storedTimestampMs;
            boolean freshAndCompatible = !consumedPackNames.isEmpty() &&
                                         currentVersionCode >= 0 &&
                                         storedVersionCode == currentVersionCode &&
                                         storedTimestampMs > 0 &&
                                         ageMs <= CANCELLATION_MAX_AGE_MS &&
                                         ageMs >= -CANCELLATION_FUTURE_TOLERANCE_MS;

            // The journal is cleared whether or not it is fresh, so stale entries are dropped here
            // too. If clearing fails, nothing is returned, so the caller never acts on names that
            // may still be in the journal.
            if (!preferences.edit()
                    .remove(CANCELLATION_PACK_NAMES)
                    .remove(CANCELLATION_VERSION_CODE)
                    .remove(CANCELLATION_TIMESTAMP_MS)
                    .commit()) {
                Log.w(TAG, "Failed to clear the asset pack cancellation journal.");
                return new String[0];
            }

            if (!freshAndCompatible)
                return new String[0];

            Log.i(TAG, "Consumed " + consumedPackNames.size() + " persisted canceled asset pack state(s).");
            return consumedPackNames.toArray(new String[0]);
        }
    }

    // Returns true when the app process is in the foreground, or when that cannot be determined.
    public boolean isAppInForeground()
    {
        // Without an activity the answer is false. Every other case that cannot be decided returns
        // true: no service, no process list, no matching process, or an exception.
        if (gameActivity == null)
            return false;

        try
        {
            ActivityManager activityManager = (ActivityManager) gameActivity.getSystemService(Activity.ACTIVITY_SERVICE);
            if (activityManager == null)
                return true;

            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null)
                return true;

            String packageName = gameActivity.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes)
            {
                // Only the process named after the package is checked, and only
                // IMPORTANCE_FOREGROUND counts; any other importance, even a visible one, returns
                // false.
                if (process.processName.equals(packageName))
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "isAppInForeground check failed: " + e.getMessage());
        }

        return true;
    }

    // Returns a snapshot of the cached state for a pack. Returns null if unknown.
    public PackStateSnapshot getPackState(String packName)
    {
        synchronized (packStateCache)
        {
            // Returns the cached object itself. Later updates replace it rather than change it,
            // but a caller that edits its public fields changes what later readers see.
            return packStateCache.get(packName);
        }
    }

    // Returns snapshots of all cached pack states (array may be empty).
    public PackStateSnapshot[] getAllPackStates()
    {
        synchronized (packStateCache)
        {
            // The new array is independent of later cache changes, but its elements are the shared
            // snapshot objects.
            return packStateCache.values().toArray(new PackStateSnapshot[0]);
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private void registerListener()
    {
        if (assetPackManager != null)
        {
            // Called only from initialize. With a null manager, stateUpdateListener stays null and
            // shutdown has nothing to unregister.
            stateUpdateListener = new PackStateListener();
            assetPackManager.registerListener(stateUpdateListener);
            Log.i(TAG, "Listener registered.");
        }
    }

    private void unregisterListener()
    {
        if (assetPackManager != null && stateUpdateListener != null)
        {
            assetPackManager.unregisterListener(stateUpdateListener);
            // Nulling the field makes a repeated unregister a no-op.
            stateUpdateListener = null;
            Log.i(TAG, "Listener unregistered.");
        }
    }

    // -------------------------------------------------------------------------
    // PAD state update listener -- updates the pack state cache and forwards via JNI
    // -------------------------------------------------------------------------

    private class PackStateListener implements AssetPackStateUpdateListener
    {
        /**
         * Handles each update in guarded steps: caching, then for CANCELED the journal and the
         * dedicated dispatch, then the generic fallback. Each step has its own try/catch, so a
         * failure in one still lets the later steps run.
         */
        @Override
        public void onStateUpdate(AssetPackState state)
        {
            if (state != null)
            {
                try
                {
                    synchronized (packStateCache)
                    {
                        cacheAssetPackState(state);
                    }
                }
                catch (Throwable t)
                {
                    Log.e(TAG, "Failed to cache asset pack state for " + state.name(), t);
                }

                // For a CANCELED state the journal is written before the dedicated dispatch, so
                // the cancellation is recorded in SharedPreferences even when no native handle is
                // set.
                boolean cancellationObserved = state.status() == AssetPackStatus.CANCELED;
                boolean cancellationProcessed = false;
                if (cancellationObserved)
                {
                    // observedAtMs is taken once and passed to native code; startedAtMs below only
                    // times the journal write for the log.
                    long observedAtMs = System.currentTimeMillis();
                    Log.i(TAG, "Observed CANCELED asset pack state. Pack=" + state.name()
                         + " Error=" + state.errorCode()
                         + " TimestampMs=" + observedAtMs);

                    // Persist the event before the native dispatch.
                    long startedAtMs = System.currentTimeMillis();
                    try
                    {
                        boolean persisted = persistCanceledPack(state.name());
                        Log.i(TAG, "CANCELED journal result. Pack=" + state.name()
                             + " Persisted=" + persisted
                             + " ElapsedMs=" + (System.currentTimeMillis() - startedAtMs));
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Failed to persist CANCELED state for " + state.name(), t);
                    }

                    try
                    {
                        cancellationProcessed =
                                notifyPackCancellationObserved(state, observedAtMs);
                        Log.i(TAG, "CANCELED native dispatch result. Pack=" + state.name()
                             + " Dispatched=" + cancellationProcessed);
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "CANCELED native dispatch failed for "
                             + state.name()
                             + "; falling back to the generic state callback.", t);
                    }
                }

                // Fall back to the generic state callback when no cancellation was dispatched.
                if (!cancellationObserved || !cancellationProcessed)
                {
                    try
                    {
                        // Non-CANCELED states always reach this call. A CANCELED state reaches it
                        // only when the dedicated dispatch returned false or threw, so a
                        // successfully dispatched cancellation is not reported twice.
                        notifyPackStateUpdated(state);
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Asset pack state JNI dispatch failed for " + state.name(), t);
                    }
                }
            }
        }
    }
}
