package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's storage, kept across restarts in SharedPreferences: the configuration startSDK
 * fetched, the UI theme name it was given, and the saved consent (group id to 1 or 0, for
 * consent and for legitimate interest).
 */
public final class ConsentStore {
    private static final String PREFS = "ot_consent_store";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String KEY_THEME = "theme";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LEG_INT = "legInt";
    private final SharedPreferences prefs;

    public ConsentStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored configuration, or null when none was fetched yet (or it can't be read). */
    @Nullable
    public JSONObject getConfiguration() {
        return read(KEY_CONFIGURATION);
    }

    public void saveConfiguration(String json, @Nullable String theme) {
        prefs.edit().putString(KEY_CONFIGURATION, json).putString(KEY_THEME, theme).commit();
    }

    @Nullable
    public String getTheme() {
        return prefs.getString(KEY_THEME, null);
    }

    /** Saved consent by group id, or null while none is saved. */
    @Nullable
    public JSONObject getConsent() {
        return read(KEY_CONSENT);
    }

    /** Saved legitimate interest by group id, or null while none is saved. */
    @Nullable
    public JSONObject getLegInt() {
        return read(KEY_LEG_INT);
    }

    public void saveConsent(JSONObject consent, JSONObject legInt) {
        prefs.edit().putString(KEY_CONSENT, consent.toString())
                .putString(KEY_LEG_INT, legInt.toString()).commit();
    }

    @Nullable
    private JSONObject read(String key) {
        String json = prefs.getString(key, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            OTLogger.error("ConsentStore", "Unreadable " + key + ": " + e.getMessage());
            return null;
        }
    }
}
