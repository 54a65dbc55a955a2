/*
 * Completes a confirmation request when the dialog task succeeds: it clears the bridge's in-flight
 * flag and reports the dialog's integer result with NO_ERROR through the bridge.
 */
package com.elvetia.androidgooglepad;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;

class ConfirmationSuccessListener implements OnSuccessListener<Integer> {
    final ConfirmationDialogTask task;

    ConfirmationSuccessListener(ConfirmationDialogTask owner) {
        task = owner;
    }

    public void handleResult(Integer result) {
        task.bridge.confirmationDialogInFlight.set(false);
        // A null result is reported as 0 instead of being unboxed, which would throw.
        int completionResult = result != null ? result.intValue() : 0;
        Log.i("AndroidGooglePADBridge", "showConfirmationDialog completed. RequestId="
                + task.requestId
                + " Result=" + completionResult);
        task.bridge.notifyConfirmationDialogCompleted(task.requestId,
                                                      completionResult,
                                                      AssetPackErrorCode.NO_ERROR);
    }

    @Override
    public void onSuccess(Integer result) { handleResult(result); }
}
