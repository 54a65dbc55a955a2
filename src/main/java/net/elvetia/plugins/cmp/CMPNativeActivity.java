/*
 * Hosts the consent banner in its own activity and reports the user's outcome to native code
 * through CMPProvider.nativeCMPCallback. CMPProvider.startOneTrustActivity fills the static SDK
 * and callback fields before launching it. onStart then registers a receiver for the
 * OTConsentUpdated broadcast and asks the SDK to show its banner. The SDK listener reports the
 * presented state when the banner appears and records the last accept-all or reject-all click in
 * buttonAction. When a consent-updated broadcast arrives and CMPProvider confirms that consent was
 * given, that action is sent with the closed-by-user state and the activity finishes.
 */
package net.elvetia.plugins.cmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Public.OTEventListener;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

public class CMPNativeActivity extends FragmentActivity {
    private static final String TAG = "CMPNativeActivity";
    /**
     * Static handoff from CMPProvider.startOneTrustActivity, which sets it before starting this
     * activity; when it is null, showOneTrustBannerUI logs and returns without showing anything.
     */
    public static OTPublishersHeadlessSDK oneTrustSDK;
    /**
     * Handle received from the native caller, passed back unchanged on every nativeCMPCallback
     * call made here; also set by startOneTrustActivity before launch.
     */
    public static long cmpDialogCallback;
    /**
     * Last accept or reject choice from the banner or preference center: 1 granted, 0 denied, and
     * -1 until such a button is clicked. It is only reported once consent is confirmed.
     */
    int buttonAction = CMPProvider.kOTConsentStatusUndefined;
    private BroadcastReceiver broadcastReceiver = null;

    private void onOTConsentUpdated() {
        // Report back and close only once OneTrust reports that consent was given
        try {
            // validateOTGoogleConsentData also refreshes CMPProvider's cached SDK status, so
            // isConsented reflects this update afterwards. If consent is not yet given, nothing is
            // sent and the activity stays open for a later broadcast.
            if (CMPProvider.validateOTGoogleConsentData()) {
                CMPProvider.nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogClosedByUser, buttonAction);
                finishAndRemoveTask();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onOTConsentUpdated: ", e);
            // On an error the activity still closes, but no callback is sent from this path.
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: ", e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();

            // A new receiver is built on each start and unregistered in onStop, so registration
            // follows the visible lifetime of the activity.
            this.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent != null && "OTConsentUpdated".equals(intent.getAction())) {
                            onOTConsentUpdated();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error in broadcastReceiver.onReceive: ", e);
                    }
                }
            };
            // The exported flag exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps away from this receiver. Older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(this.broadcastReceiver, new IntentFilter("OTConsentUpdated"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.broadcastReceiver, new IntentFilter("OTConsentUpdated"));
            }
            showOneTrustBannerUI();
        } catch (Exception e) {
            Log.e(TAG, "Error in onStart: ", e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            if (this.broadcastReceiver != null) {
                this.unregisterReceiver(this.broadcastReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onStop: ", e);
        }
    }

    private void showOneTrustBannerUI() {
        try {
            // Reads the static once so the null check and the listener registration use the same
            // instance.
            OTPublishersHeadlessSDK oneTrustSDK = CMPNativeActivity.oneTrustSDK;
            if (oneTrustSDK == null) {
                Log.e(TAG, "oneTrustSDK is null, cannot show UI");
                return;
            }
            // The listener is added before showBannerUI is queued, so the banner's show event
            // reaches onShowBanner. Only the accept-all, reject-all and show-banner callbacks act;
            // the others are left empty.
            oneTrustSDK.addEventListener(new OTEventListener() {

                @Override
                public void allSDKViewsDismissed(String interactionType) {

                }

                @Override
                public void onBannerClickedAcceptAll() {
                    try {
                        // Records the choice only; reporting waits for the consent-updated
                        // broadcast handled in onOTConsentUpdated.
                        CMPNativeActivity.this.buttonAction =
                                CMPProvider.kOTConsentStatusGranted;
                    } catch (Exception e) {
                        Log.e(TAG, "Error in onBannerClickedAcceptAll: ", e);
                    }
                }

                @Override
                public void onBannerClickedRejectAll() {
                    try {
                        CMPNativeActivity.this.buttonAction =
                                CMPProvider.kOTConsentStatusDenied;
                    } catch (Exception e) {
                        Log.e(TAG, "Error in onBannerClickedRejectAll: ", e);
                    }
                }

                @Override
                public void onHideBanner() {

                }

                @Override
                public void onHidePreferenceCenter() {

                }

                @Override
                public void onHideVendorList() {

                }

                @Override
                public void onPreferenceCenterAcceptAll() {
                    try {
                        CMPNativeActivity.this.buttonAction =
                                CMPProvider.kOTConsentStatusGranted;
                    } catch (Exception e) {
                        Log.e(TAG, "Error in onPreferenceCenterAcceptAll: ", e);
                    }
                }

                @Override
                public void onPreferenceCenterConfirmChoices() {

                }

                @Override
                public void onPreferenceCenterPurposeConsentChanged(String groupId, int status) {

                }

                @Override
                public void onPreferenceCenterPurposeLegitimateInterestChanged(String groupId, int status) {

                }

                @Override
                public void onPreferenceCenterRejectAll() {
                    try {
                        CMPNativeActivity.this.buttonAction =
                                CMPProvider.kOTConsentStatusDenied;
                    } catch (Exception e) {
                        Log.e(TAG, "Error in onPreferenceCenterRejectAll: ", e);
                    }
                }

                @Override
                public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {
                    try {
                        // Reports state 1 (presented) with button action -1 as soon as the banner
                        // appears, before any choice is made.
                        CMPProvider.nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogPresented,
                                CMPProvider.kOTConsentStatusUndefined);
                    } catch (Exception e) {
                        Log.e(TAG, "Error in onShowBanner: ", e);
                    }
                }

                @Override
                public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {

                }

                @Override
                public void onShowVendorList() {

                }

                @Override
                public void onVendorConfirmChoices() {

                }

                @Override
                public void onVendorListVendorConsentChanged(String vendorId, int status) {

                }

                @Override
                public void onVendorListVendorLegitimateInterestChanged(String vendorId, int status) {

                }
            });

            // showBannerUI is given this activity as its host and is posted to the UI thread; an
            // exception there is logged without a callback.
            runOnUiThread(() -> {
                try {
                    CMPNativeActivity.oneTrustSDK.showBannerUI(CMPNativeActivity.this);
                } catch (Exception e) {
                    Log.e(TAG, "Error in runOnUiThread showBannerUI: ", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error in showOneTrustBannerUI: ", e);
        }
    }

}
