/*
 * Runs on the UI thread after AndroidGooglePADBridge.showConfirmationDialog posts it, and asks the
 * bridge's asset pack manager to show the Play confirmation dialog over the game activity;
 * ConfirmationSuccessListener or ConfirmationFailureListener then completes the request using this
 * object's bridge and requestId.
 */
package com.elvetia.androidgooglepad;

import android.util.Log;

import com.google.android.gms.tasks.Task;

class ConfirmationDialogTask implements Runnable {
    final AndroidGooglePADBridge bridge;
    final long requestId;

    ConfirmationDialogTask(AndroidGooglePADBridge owner, long completionRequestId) {
        bridge = owner;
        requestId = completionRequestId;
    }

    @Override
    public void run() {
        try {
            Task<Integer> task = bridge.assetPackManager.showConfirmationDialog(bridge.gameActivity);
            task.addOnSuccessListener(new ConfirmationSuccessListener(this));
            task.addOnFailureListener(new ConfirmationFailureListener(this));
        } catch (Exception exception) {
            // A synchronous throw means neither listener will run, so this block clears the
            // in-flight flag and completes with Integer.MIN_VALUE as the result.
            bridge.confirmationDialogInFlight.set(false);
            int errorCode = AndroidGooglePADBridge.getAssetPackErrorCode(exception);
            Log.w("AndroidGooglePADBridge", "showConfirmationDialog request failed. RequestId="
                    + requestId
                    + " Error=" + errorCode
                    + " Message=" + exception.getMessage());
            bridge.notifyConfirmationDialogCompleted(requestId,
                                                     Integer.MIN_VALUE,
                                                     errorCode);
        }
    }
}
