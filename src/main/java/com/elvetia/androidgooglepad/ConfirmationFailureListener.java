/*
 * Completes a confirmation request when the dialog task fails. It clears the bridge's in-flight
 * flag so that a new dialog can be requested, maps the exception to a PAD error code, and reports
 * Integer.MIN_VALUE as the result with that code.
 */
package com.elvetia.androidgooglepad;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

class ConfirmationFailureListener implements OnFailureListener {
    final ConfirmationDialogTask task;

    ConfirmationFailureListener(ConfirmationDialogTask owner) {
        task = owner;
    }

    @Override
    public void onFailure(Exception exception) {
        task.bridge.confirmationDialogInFlight.set(false);
        int errorCode = AndroidGooglePADBridge.getAssetPackErrorCode(exception);
        Log.w("AndroidGooglePADBridge", "showConfirmationDialog failed. RequestId="
                + task.requestId
                + " Error=" + errorCode
                + " Message=" + exception.getMessage());
        task.bridge.notifyConfirmationDialogCompleted(task.requestId,
                                                      Integer.MIN_VALUE,
                                                      errorCode);
    }
}
