package com.lansano.otpublishers.headless.Public;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Internal.ConsentStore;
import com.lansano.otpublishers.headless.Internal.Helper.OTConsentHelper;
import com.lansano.otpublishers.headless.Internal.Helper.OTVendorUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.OTBannerTVFragment;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvNavigationListener;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPreferenceCenterFragment;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvVendorListFragment;
import com.lansano.otpublishers.headless.gcm.consent.OTGCMConsentStatus;
import com.lansano.otpublishers.headless.gcm.consent.OTGoogleConsentModeData;
import com.lansano.otpublishers.headless.gcm.consent.OTGoogleConsentType;
import com.lansano.otpublishers.headless.gcm.consent.OTSDKStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The consent SDK. startSDK fetches the app's configuration from the domain's server and stores
 * it; consent is kept per group of the configuration ("domainData" → "groups", children nested)
 * and saved across restarts. A group's default consent is its "consentToggleStatus" (1 on, 0 off,
 * -1 always active, which counts as on); it has legitimate interest when it carries
 * "legIntStatus" (the default, 1 or 0).
 */
public class OTPublishersHeadlessSDK {
    private static final String LOG_TAG = "OTPublishersHeadlessSDK";
    /**
     * System property with the base URL of the configuration server to use instead of
     * https://{domain}, such as the loopback stand-in.
     */
    private static final String SERVER_PROPERTY = "consent.server.url";
    private static final int TIMEOUT_MS = 10000;
    private static final String BANNER_TAG = "OT_BANNER_TV";
    private static final String[] GOOGLE_PURPOSES =
            {"adStorage", "adUserData", "adPersonalization", "analyticsStorage"};
    private final Context context;
    private final ConsentStore store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OTEventListener> eventListeners = new ArrayList<>();
    private final Map<String, Integer> localConsent = new HashMap<>();
    private final Map<String, Integer> localLegInt = new HashMap<>();

    public OTPublishersHeadlessSDK(@NonNull Context context) {
        this.context = context.getApplicationContext();
        store = new ConsentStore(this.context);
    }

    /**
     * Fetches the configuration of appId in the language from the domain's server (or the server
     * the system property consent.server.url names) off the main thread, stores it, and answers on
     * the main thread.
     */
    public void startSDK(String domain, String appId, String language, @Nullable OTSdkParams params,
            @NonNull OTCallback callback) {
        String theme = params != null && params.getOTUXParams() != null
                ? params.getOTUXParams().getOTSDKTheme() : null;
        String base = System.getProperty(SERVER_PROPERTY, "https://" + domain);
        new Thread(() -> {
            HttpURLConnection connection = null;
            int code = 0;
            try {
                URL url = new URL(base + "/apps/" + URLEncoder.encode(appId, "UTF-8")
                        + "/config?language=" + URLEncoder.encode(language, "UTF-8"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " from " + url);
                }
                String body = read(connection.getInputStream());
                new JSONObject(body);
                store.saveConfiguration(body, theme);
                OTResponse response = new OTResponse("OT_SUCCESS", code, "Configuration fetched from " + url);
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                OTLogger.error(LOG_TAG, "startSDK failed: " + e);
                OTResponse response = new OTResponse("OT_ERROR", code, e.toString());
                mainHandler.post(() -> callback.onFailure(response));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "consent-config-fetch").start();
    }

    /** The stored configuration, or null before a successful startSDK. */
    @Nullable
    public JSONObject getConfiguration() {
        return store.getConfiguration();
    }

    /** True while a configuration is stored and no consent has been saved yet. */
    public boolean shouldShowBanner() {
        return getConfiguration() != null && store.getConsent() == null;
    }

    /** The configuration's "domainData" (its groups included), or null without a configuration. */
    @Nullable
    public JSONObject getDomainGroupData() {
        JSONObject configuration = getConfiguration();
        return configuration == null ? null : configuration.optJSONObject("domainData");
    }

    /**
     * Each Google purpose follows the group the configuration's "googleConsentMode" maps it to:
     * GRANTED when that group's saved (else default) consent is 1, DENIED when 0, null for an
     * unknown group. The status is CONSENT_GIVEN once consent is saved. Null without a
     * configuration.
     */
    @Nullable
    public OTGoogleConsentModeData getOTGoogleConsentModeData() {
        JSONObject configuration = getConfiguration();
        if (configuration == null) {
            return null;
        }
        JSONObject mapping = configuration.optJSONObject("googleConsentMode");
        OTGoogleConsentType type = null;
        if (mapping != null) {
            OTGCMConsentStatus[] statuses = new OTGCMConsentStatus[GOOGLE_PURPOSES.length];
            for (int i = 0; i < statuses.length; i++) {
                int consent = savedConsent(mapping.optString(GOOGLE_PURPOSES[i]), true);
                statuses[i] = consent == 1 ? OTGCMConsentStatus.GRANTED
                        : consent == 0 ? OTGCMConsentStatus.DENIED : null;
            }
            type = new OTGoogleConsentType(statuses[0], statuses[1], statuses[2], statuses[3]);
        }
        return new OTGoogleConsentModeData(type,
                store.getConsent() != null ? OTSDKStatus.CONSENT_GIVEN : OTSDKStatus.NOT_INITIALIZED);
    }

    /**
     * The saved consent (1 or 0) of the group whose "sdkIds" holds the id; -1 for an unknown id
     * and while no consent is saved.
     */
    public int getConsentStatusForSDKId(String sdkId) {
        for (JSONObject group : groups()) {
            JSONArray sdkIds = group.optJSONArray("sdkIds");
            for (int i = 0; sdkIds != null && i < sdkIds.length(); i++) {
                if (sdkIds.optString(i).equals(sdkId)) {
                    return savedConsent(group.optString("groupId"), false);
                }
            }
        }
        return -1;
    }

    /** The SDK tells the listener added last: a listener added again takes the place of the one before. */
    public void addEventListener(OTEventListener listener) {
        eventListeners.clear();
        eventListeners.add(listener);
    }

    public List<OTEventListener> getEventListeners() {
        return eventListeners;
    }

    /** Writes the group's local (not yet saved) consent. */
    public void updatePurposeConsent(String groupId, boolean consent) {
        localConsent.put(groupId, consent ? 1 : 0);
    }

    /** Writes the group's local (not yet saved) legitimate interest. */
    public void updatePurposeLegitInterest(String groupId, boolean legitInterest) {
        localLegInt.put(groupId, legitInterest ? 1 : 0);
    }

    /** The local consent, else the saved, else the default; -1 for an unknown group. */
    public int getPurposeConsentLocal(String groupId) {
        Integer local = localConsent.get(groupId);
        return local != null && group(groupId) != null ? local : savedConsent(groupId, true);
    }

    /**
     * The local legitimate interest, else the saved, else the default; -1 for an unknown group or
     * one without legitimate interest.
     */
    public int getPurposeLegitInterestLocal(String groupId) {
        JSONObject group = group(groupId);
        if (group == null || !group.has("legIntStatus")) {
            return -1;
        }
        Integer local = localLegInt.get(groupId);
        if (local != null) {
            return local;
        }
        JSONObject saved = store.getLegInt();
        return saved != null && saved.has(groupId) ? saved.optInt(groupId) : group.optInt("legIntStatus");
    }

    public OTVendorUtils getOtVendorUtils() {
        return new OTVendorUtils(this);
    }

    /**
     * Saves every group's consent for the interaction: BANNER_ALLOW_ALL / PC_ALLOW_ALL all on,
     * BANNER_REJECT_ALL / PC_REJECT_ALL all off (always-active groups stay on), BANNER_CLOSE the
     * defaults, PC_CONFIRM the local values. Then tells the event listeners, and sends the
     * app-local broadcast "OTConsentUpdated".
     */
    public void saveConsent(String interactionType) {
        JSONObject consent = new JSONObject();
        JSONObject legInt = new JSONObject();
        try {
            for (JSONObject group : groups()) {
                String id = group.optString("groupId");
                boolean alwaysActive = group.optInt("consentToggleStatus") == -1;
                int groupConsent;
                int groupLegInt = getPurposeLegitInterestLocal(id);
                switch (interactionType) {
                    case "BANNER_ALLOW_ALL":
                    case "PC_ALLOW_ALL":
                        groupConsent = 1;
                        groupLegInt = groupLegInt == -1 ? -1 : 1;
                        break;
                    case "BANNER_REJECT_ALL":
                    case "PC_REJECT_ALL":
                        groupConsent = alwaysActive ? 1 : 0;
                        groupLegInt = groupLegInt == -1 ? -1 : 0;
                        break;
                    case "PC_CONFIRM":
                        groupConsent = getPurposeConsentLocal(id);
                        break;
                    default:
                        groupConsent = alwaysActive ? 1 : group.optInt("consentToggleStatus");
                        groupLegInt = groupLegInt == -1 ? -1 : group.optInt("legIntStatus");
                }
                consent.put(id, groupConsent);
                if (groupLegInt != -1) {
                    legInt.put(id, groupLegInt);
                }
            }
        } catch (JSONException e) {
            OTLogger.error(LOG_TAG, "saveConsent: " + e.getMessage());
            return;
        }
        store.saveConsent(consent, legInt);
        localConsent.clear();
        localLegInt.clear();
        for (OTEventListener listener : new ArrayList<>(eventListeners)) {
            switch (interactionType) {
                case "BANNER_ALLOW_ALL":
                    listener.onBannerClickedAcceptAll();
                    listener.onHideBanner();
                    break;
                case "BANNER_REJECT_ALL":
                    listener.onBannerClickedRejectAll();
                    listener.onHideBanner();
                    break;
                case "BANNER_CLOSE":
                    listener.onHideBanner();
                    break;
                case "PC_ALLOW_ALL":
                    listener.onPreferenceCenterAcceptAll();
                    listener.onHidePreferenceCenter();
                    break;
                case "PC_REJECT_ALL":
                    listener.onPreferenceCenterRejectAll();
                    listener.onHidePreferenceCenter();
                    break;
                case "PC_CONFIRM":
                    listener.onPreferenceCenterConfirmChoices();
                    listener.onHidePreferenceCenter();
                    break;
                default:
                    break;
            }
            listener.allSDKViewsDismissed(interactionType);
        }
        context.sendBroadcast(new Intent("OTConsentUpdated").setPackage(context.getPackageName()));
    }

    /**
     * Puts the TV banner into the activity's content, driven by a navigation listener of this SDK,
     * and tells the event listeners onShowBanner. Without a stored configuration it logs the error
     * and shows nothing.
     */
    public void showBannerUI(@NonNull FragmentActivity activity) {
        if (getConfiguration() == null) {
            OTLogger.error(LOG_TAG, "showBannerUI: no configuration stored, startSDK has not succeeded");
            return;
        }
        OTBannerTVFragment banner = new OTBannerTVFragment();
        banner.setNavigationListener(new BannerNavigation(activity, banner));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, banner, BANNER_TAG).commitNow();
        banner.hideProgressBar();
        for (OTEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onShowBanner(new OTUIDisplayReason(101, "Banner shown: consent not yet given"));
        }
    }

    /** The banner's actions: each choice saves consent and removes the banner. */
    private final class BannerNavigation implements TvNavigationListener {
        private final FragmentActivity activity;
        private final Fragment banner;

        BannerNavigation(FragmentActivity activity, Fragment banner) {
            this.activity = activity;
            this.banner = banner;
        }

        @Override
        public void onNavigate(int action) {
            switch (action) {
                case 11:
                    close("BANNER_ALLOW_ALL");
                    break;
                case 12:
                    close("BANNER_REJECT_ALL");
                    break;
                case 13:
                case 16:
                    close("BANNER_CLOSE");
                    break;
                case 15:
                    TvVendorListFragment.showAll(activity, OTPublishersHeadlessSDK.this);
                    break;
                default:
                    OTLogger.d(LOG_TAG, "Banner action ignored: " + action);
            }
        }

        @Override
        public void onPreferencesNavigate(boolean fromBanner) {
            TvPreferenceCenterFragment.show(activity, OTPublishersHeadlessSDK.this);
        }

        private void close(String interactionType) {
            activity.getSupportFragmentManager().beginTransaction().remove(banner)
                    .commitAllowingStateLoss();
            saveConsent(interactionType);
        }
    }

    /** Every group of the configuration, children after their parent. */
    private List<JSONObject> groups() {
        List<JSONObject> groups = new ArrayList<>();
        JSONObject domainData = getDomainGroupData();
        addGroups(domainData == null ? null : domainData.optJSONArray("groups"), groups);
        return groups;
    }

    private static void addGroups(@Nullable JSONArray array, List<JSONObject> out) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            if (group != null) {
                out.add(group);
                addGroups(group.optJSONArray("children"), out);
            }
        }
    }

    @Nullable
    private JSONObject group(String groupId) {
        JSONObject domainData = getDomainGroupData();
        return OTConsentHelper.findGroup(domainData == null ? null : domainData.optJSONArray("groups"), groupId);
    }

    /**
     * The group's saved consent; before any save its default when orDefault, else -1. -1 for an
     * unknown group.
     */
    private int savedConsent(String groupId, boolean orDefault) {
        JSONObject group = group(groupId);
        if (group == null) {
            return -1;
        }
        JSONObject saved = store.getConsent();
        if (saved != null && saved.has(groupId)) {
            return saved.optInt(groupId);
        }
        if (saved == null && !orDefault) {
            return -1;
        }
        int toggle = group.optInt("consentToggleStatus");
        return toggle == -1 ? 1 : toggle;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
