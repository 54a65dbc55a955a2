/*
 * Bridges native code to the headless consent SDK: native callers invoke the @Keep static methods,
 * and results go back through nativeCMPCallback with a dialog state (1 presented, 2 closed by
 * user, 3 not required, 4 failed) and a button action (1 granted, 0 denied, -1 undefined).
 * prepareAndPresent creates and starts the SDK; on success it either reports that no dialog is
 * needed or hands the SDK and callback to CMPNativeActivity through startOneTrustActivity. The
 * static oneTrustSDK and the cached currentOTConsentStatus are shared by all methods, and the
 * cache changes only inside validateOTGoogleConsentData. Each public method with a body catches
 * Throwable and logs it.
 */
package net.elvetia.plugins.cmp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.DataModel.OTUXParams;
import com.lansano.otpublishers.headless.Public.OTCallback;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.gcm.consent.OTGCMConsentStatus;
import com.lansano.otpublishers.headless.gcm.consent.OTGoogleConsentModeData;
import com.lansano.otpublishers.headless.gcm.consent.OTGoogleConsentType;
import com.lansano.otpublishers.headless.gcm.consent.OTSDKStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPProvider {

    /**
     * Passed together with the domain and the device language to startSDK.
     */
    static final String ONE_TRUST_APP_ID = "YOUR_ONETRUST_APP_ID";
    static final String ONE_TRUST_DOMAIN = "cdn.cookielaw.org";
    /**
     * Dialog states sent to native code as the second argument of nativeCMPCallback.
     */
    static final int kCMPStateUserDialogPresented = 1;
    static final int kCMPStateUserDialogClosedByUser = 2;
    static final int kCMPStateUserDialogNotRequired = 3;
    static final int kCMPStateUserDialogFailed = 4;
    /**
     * Button actions and per-purpose consent values returned to native code; -1 stands for no
     * choice, no SDK or a value other than granted or denied.
     */
    static final int kOTConsentStatusDenied = 0;
    static final int kOTConsentStatusGranted = 1;
    static final int kOTConsentStatusUndefined = -1;
    private static final String LOG_TAG = "OneTrust";
    /**
     * Null until prepareAndPresent runs and replaced on each run; while null, the getters return
     * -1 or an empty string and presentPrivacyOptions initialises it.
     */
    private static OTPublishersHeadlessSDK oneTrustSDK = null;
    /**
     * Starts as NOT_INITIALIZED, so isConsented is false before any validation has run.
     */
    private static OTSDKStatus currentOTConsentStatus = OTSDKStatus.NOT_INITIALIZED;

    @Keep
    public static boolean isConsented() {
        try {
            return currentOTConsentStatus == OTSDKStatus.CONSENT_GIVEN;
        } catch (Exception e) {
            Log.e(LOG_TAG, "isConsented exception", e);
            return false;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "isConsented throwable", t);
            return false;
        }
    }

    @Keep
    public static int getAdStorageConsentStatus() {
        try {
            // The method name is used only in the log message. Example: adStorage GRANTED returns
            // 1, DENIED returns 0, and a missing SDK or consent type returns -1.
            OTGoogleConsentType googleConsentType = getGoogleConsentType("getAdStorageConsentStatus");
            return googleConsentType != null ? getGoogleConsentStatus(
                    googleConsentType.getAdStorage(), "adStorage") : kOTConsentStatusUndefined;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAdStorageConsentStatus exception", e);
            return kOTConsentStatusUndefined;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getAdStorageConsentStatus throwable", t);
            return kOTConsentStatusUndefined;
        }
    }

    @Keep
    public static int getAdUserDataConsentStatus() {
        try {
            OTGoogleConsentType googleConsentType = getGoogleConsentType("getAdUserDataConsentStatus");
            return googleConsentType != null ? getGoogleConsentStatus(
                    googleConsentType.getAdUserData(), "adUserData") : kOTConsentStatusUndefined;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAdUserDataConsentStatus exception", e);
            return kOTConsentStatusUndefined;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getAdUserDataConsentStatus throwable", t);
            return kOTConsentStatusUndefined;
        }
    }

    @Keep
    public static int getAdPersonalizationConsentStatus() {
        try {
            OTGoogleConsentType googleConsentType = getGoogleConsentType("getAdPersonalizationConsentStatus");
            return googleConsentType != null ? getGoogleConsentStatus(
                    googleConsentType.getAdPersonalization(),
                    "adPersonalization") : kOTConsentStatusUndefined;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAdPersonalizationConsentStatus exception", e);
            return kOTConsentStatusUndefined;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getAdPersonalizationConsentStatus throwable", t);
            return kOTConsentStatusUndefined;
        }
    }

    @Keep
    public static int getAnalyticsStorageConsentStatus() {
        try {
            OTGoogleConsentType googleConsentType = getGoogleConsentType("getAnalyticsStorageConsentStatus");
            // Same pattern as the other three purpose getters, for the analytics storage purpose.
            return googleConsentType != null ? getGoogleConsentStatus(
                    googleConsentType.getAnalyticsStorage(), "analyticsStorage")
                    : kOTConsentStatusUndefined;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAnalyticsStorageConsentStatus exception", e);
            return kOTConsentStatusUndefined;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getAnalyticsStorageConsentStatus throwable", t);
            return kOTConsentStatusUndefined;
        }
    }

    @Keep
    public static String getDomainGroupData() {
        try {
            if (oneTrustSDK != null) {
                JSONObject json = oneTrustSDK.getDomainGroupData();
                // A null object gives an empty string, just as a missing SDK does, so an empty
                // result can mean either.
                String out = json != null ? json.toString() : "";
                Log.i(LOG_TAG, "getDomainGroupData out: " + out);
                return out;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getDomainGroupData exception", e);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getDomainGroupData throwable", t);
        }
        return "";
    }

    @Keep
    public static int getOTConsentStatusForSDK(@NonNull String sdkId) {
        int status = kOTConsentStatusUndefined;
        try {
            if (oneTrustSDK != null) {
                // The SDK value is returned unchanged. A negative value while consent is given is
                // logged but not altered, and without an SDK the result stays -1.
                status = oneTrustSDK.getConsentStatusForSDKId(sdkId);
                if (isConsented() && status < 0) {
                    Log.e(LOG_TAG, "Undefined consent status for sdkId: " + sdkId + ", status=" + status);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getOTConsentStatusForSDK exception, sdkId=" + sdkId, e);
            status = kOTConsentStatusUndefined;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getOTConsentStatusForSDK throwable, sdkId=" + sdkId, t);
            status = kOTConsentStatusUndefined;
        }
        return status;
    }

    @Keep
    public static void setupFirebaseAnalytics(@NonNull Activity activity, boolean enabled) {
        try {
            // FirebaseAnalytics.getInstance returns the app-wide instance, so this switches
            // collection on or off for the whole app.
            FirebaseAnalytics.getInstance(activity.getApplicationContext()).setAnalyticsCollectionEnabled(enabled);
        } catch (Exception e) {
            Log.e(LOG_TAG, "setupFirebaseAnalytics exception", e);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "setupFirebaseAnalytics throwable", t);
        }
    }

    @Keep
    public static void presentPrivacyOptionsIfRequired(@NonNull Activity activity, long cmpDialogCallback) {
        try {
            // presentAlways false: after the SDK starts, the banner is shown only if the SDK says
            // it should be.
            prepareAndPresent(activity, false, cmpDialogCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "presentPrivacyOptionsIfRequired exception", e);
            nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "presentPrivacyOptionsIfRequired throwable", t);
            nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        }
    }

    @Keep
    public static void presentPrivacyOptions(@NonNull Activity activity, long cmpDialogCallback) {
        try {
            // The first call initialises the SDK and then always shows the banner; later calls
            // reuse the started SDK and open the activity directly.
            if (oneTrustSDK == null) {
                prepareAndPresent(activity, true, cmpDialogCallback);
            } else {
                startOneTrustActivity(activity, cmpDialogCallback);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "presentPrivacyOptions exception", e);
            nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "presentPrivacyOptions throwable", t);
            nativeCMPCallback(cmpDialogCallback, CMPProvider.kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        }
    }

    private static int getGoogleConsentStatus(
            OTGCMConsentStatus consent, String type) {
        validateOTGCMConsentStatus(consent, type);
        // Mapping: GRANTED gives 1 and DENIED gives 0. Every other value, null included, gives -1;
        // a value that is neither GRANTED nor DENIED is logged first.
        return consent == OTGCMConsentStatus.GRANTED ? kOTConsentStatusGranted
                : (consent == OTGCMConsentStatus.DENIED ? kOTConsentStatusDenied
                        : kOTConsentStatusUndefined);
    }

    @Nullable
    private static OTGoogleConsentType getGoogleConsentType(
            @NonNull String methodName) throws JSONException {
        // JSONException is passed up; the public getters catch it and return -1.
        if (oneTrustSDK == null) {
            return null;
        }
        OTGoogleConsentModeData consentModeData = oneTrustSDK.getOTGoogleConsentModeData();
        if (consentModeData == null || consentModeData.getConsentType() == null) {
            Log.e(LOG_TAG, methodName + ": OTGoogleConsentModeData or ConsentType is null");
            return null;
        }
        return consentModeData.getConsentType();
    }

    /**
     * Implemented in native code; the callback handle is the value the native caller passed in,
     * echoed back unchanged.
     */
    public static native void nativeCMPCallback(long callback, int state, int buttonAction);

    private static void enableAdvertiserConsentMode(@NonNull Activity activity) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            // An existing value, including 0, is never overwritten; only a missing key is written.
            if (!sp.contains("IABTCF_EnableAdvertiserConsentMode")) {
                // Explicitly enable advertiser consent mode unless it is already set
                sp.edit().putInt("IABTCF_EnableAdvertiserConsentMode", 1).apply();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "enableAdvertiserConsentMode exception", e);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "enableAdvertiserConsentMode throwable", t);
        }
    }

    private static void prepareAndPresent(
            @NonNull Activity activity, boolean presentAlways, long cmpDialogCallback) {
        try {
            // Each outcome of the callback reports to native code: failure sends state 4, and
            // success sends state 3, hands off to the activity, or sends state 4 on a missing SDK
            // or an error.
            OTCallback otCallback = new OTCallback() {
                @Override
                public void onFailure(@NonNull OTResponse otResponse) {
                    try {
                        Log.e(LOG_TAG, "OneTrust startSDK FAILED: " + otResponse);
                        nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "prepareAndPresent.onFailure exception", e);
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "prepareAndPresent.onFailure throwable", t);
                    }
                }

                @Override
                public void onSuccess(@NonNull OTResponse otResponse) {
                    try {
                        if (oneTrustSDK == null) {
                            Log.e(LOG_TAG, "onSuccess but oneTrustSDK is null");
                            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                            return;
                        }
                        // Example: presentAlways false and shouldShowBanner false gives state 3
                        // after refreshing the cache; presentAlways true always opens the
                        // activity, whatever shouldShowBanner says.
                        if (!presentAlways && !oneTrustSDK.shouldShowBanner()) {
                            Log.i(LOG_TAG, "OneTrust startSDK success");
                            // Refreshes currentOTConsentStatus so isConsented reflects stored
                            // consent even when no banner is shown; its return value is not used
                            // here.
                            validateOTGoogleConsentData();
                            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogNotRequired, kOTConsentStatusUndefined);
                        } else {
                            Log.i(LOG_TAG, "OneTrust startSDK success and should show banner!");
                            startOneTrustActivity(activity, cmpDialogCallback);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "prepareAndPresent.onSuccess exception", e);
                        nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "prepareAndPresent.onSuccess throwable", t);
                        nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                    }
                }
            };
            enableAdvertiserConsentMode(activity);
            // A new instance replaces any earlier one right away, so the getters use it even
            // before startSDK completes.
            oneTrustSDK = new OTPublishersHeadlessSDK(activity);
            String language = Locale.getDefault().getLanguage();
            OTUXParams params = OTUXParams.OTUXParamsBuilder.newInstance().setOTSDKTheme("OT_SDK_UI_THEME")
                    .build();
            OTSdkParams otSdkParams = OTSdkParams.SdkParamsBuilder.newInstance().setOTUXParams(params).build();
            // Asynchronous: the result arrives later through otCallback, while an exception thrown
            // synchronously here reports state 4 from the catch blocks below.
            oneTrustSDK.startSDK(ONE_TRUST_DOMAIN, ONE_TRUST_APP_ID, language, otSdkParams, otCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepareAndPresent exception", e);
            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "prepareAndPresent throwable", t);
            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        }
    }

    private static void startOneTrustActivity(
            @NonNull Activity activity, long cmpDialogCallback) {
        try {
            // The current SDK and callback are handed to the activity through static fields before
            // it starts; a later call overwrites them.
            CMPNativeActivity.oneTrustSDK = oneTrustSDK;
            CMPNativeActivity.cmpDialogCallback = cmpDialogCallback;
            // startActivity is posted to the activity's UI thread; an error inside that task
            // reports state 4 from the UI thread itself.
            activity.runOnUiThread(() -> {
                try {
                    activity.startActivity(
                            new Intent(activity.getApplicationContext(),
                                    CMPNativeActivity.class));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "startOneTrustActivity UI thread exception", e);
                    nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "startOneTrustActivity UI thread throwable", t);
                    nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "startOneTrustActivity exception", e);
            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "startOneTrustActivity throwable", t);
            nativeCMPCallback(cmpDialogCallback, kCMPStateUserDialogFailed, kOTConsentStatusUndefined);
        }
    }

    private static void validateOTGCMConsentStatus(
            OTGCMConsentStatus status, String type) {
        try {
            // Null also counts as undefined and is logged; the method returns nothing, so it only
            // logs.
            if (status != OTGCMConsentStatus.GRANTED && status != OTGCMConsentStatus.DENIED) {
                Log.e(LOG_TAG, "Undefined consent status for " + type + ": " + status);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "validateOTGCMConsentStatus exception, name=" + type, e);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "validateOTGCMConsentStatus throwable, name=" + type, t);
        }
    }

    /**
     * Returns true only when the SDK status is CONSENT_GIVEN and a consent type exists. The status
     * is cached first, so a missing consent type returns false yet leaves the cache at
     * CONSENT_GIVEN; a missing SDK or data and any error reset the cache to NOT_INITIALIZED.
     */
    public static boolean validateOTGoogleConsentData() {
        try {
            if (oneTrustSDK == null) {
                Log.e(LOG_TAG, "validateOTGoogleConsentData: oneTrustSDK is null");
                currentOTConsentStatus = OTSDKStatus.NOT_INITIALIZED;
                return false;
            }
            OTGoogleConsentModeData data = oneTrustSDK.getOTGoogleConsentModeData();
            if (data == null) {
                Log.e(LOG_TAG, "validateOTGoogleConsentData: data is null");
                currentOTConsentStatus = OTSDKStatus.NOT_INITIALIZED;
                return false;
            }
            currentOTConsentStatus = data.getSdkStatus();
            boolean isConsented = currentOTConsentStatus == OTSDKStatus.CONSENT_GIVEN;
            if (isConsented) {
                OTGoogleConsentType consentType = data.getConsentType();
                if (consentType == null) {
                    Log.e(LOG_TAG, "validateOTGoogleConsentData: consentType is null");
                    return false;
                }
                // These four checks only log values that are neither granted nor denied; they do
                // not change the result.
                validateOTGCMConsentStatus(consentType.getAdStorage(), "adStorage");
                validateOTGCMConsentStatus(consentType.getAdUserData(), "adUserData");
                validateOTGCMConsentStatus(consentType.getAdPersonalization(), "adPersonalization");
                validateOTGCMConsentStatus(consentType.getAnalyticsStorage(), "analyticsStorage");
            }
            return isConsented;
        } catch (Exception e) {
            Log.e(LOG_TAG, "validateOTGoogleConsentData exception", e);
            currentOTConsentStatus = OTSDKStatus.NOT_INITIALIZED;
            return false;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "validateOTGoogleConsentData throwable", t);
            currentOTConsentStatus = OTSDKStatus.NOT_INITIALIZED;
            return false;
        }
    }
}
