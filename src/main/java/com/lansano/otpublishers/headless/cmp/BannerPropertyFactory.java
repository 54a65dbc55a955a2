/*
 * Each call to createBannerProperty reads the stored configuration and copies its "banner" object
 * into a new BannerProperty. Three helpers do the copying: object() for sections that must exist,
 * text() for optional texts and button() for controls. Sections the configuration lacks become
 * empty JSON objects, so their strings come out empty and their controls hidden. The four texts
 * read with plain optJSONObject stay null instead.
 */
package com.lansano.otpublishers.headless.cmp;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.ConsentStore;
import com.lansano.otpublishers.headless.UI.UIProperty.BannerProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.OTTextProperty;

import org.json.JSONObject;

/**
 * Builds the banner's BannerProperty from the stored configuration's "banner" object. Missing keys
 * give empty texts and hidden controls.
 */
public class BannerPropertyFactory {
    /**
     * The only state: createBannerProperty opens a new ConsentStore with it on each call, so every
     * call sees the configuration stored at that moment.
     */
    private final Context context;

    /**
     * The TV banner passes uiType 22 (and createBannerProperty false); the banner built here is the
     * same for any value.
     */
    public BannerPropertyFactory(int uiType, Context context) {
        this.context = context;
    }

    public BannerProperty createBannerProperty(boolean isPreview) {
        JSONObject configuration = new ConsentStore(context).getConfiguration();
        // A missing configuration and a missing or non-object "banner" both end as an empty
        // object, so no later step needs a null check.
        JSONObject banner = configuration == null ? new JSONObject() : configuration.optJSONObject("banner");
        if (banner == null) {
            banner = new JSONObject();
        }
        BannerProperty property = new BannerProperty();
        property.buttonLayoutPosition = banner.optString("buttonLayout");
        property.backgroundColor = banner.optString("backgroundColor", "#FFFFFF");
        // Unlike the additional description below, these four use optJSONObject directly, so an
        // absent key leaves the property null instead of an empty text.
        property.titleTextProperty = text(banner.optJSONObject("title"));
        property.descriptionTextProperty = text(banner.optJSONObject("description"));
        property.iabTitleTextProperty = text(banner.optJSONObject("iabTitle"));
        property.iabDescriptionTextProperty = text(banner.optJSONObject("iabDescription"));
        JSONObject additional = object(banner, "additionalDescription");
        property.additionalDescriptionTextProperty = text(additional);
        property.additionalDescriptionPosition = additional.optString("position");
        JSONObject buttons = object(banner, "buttons");
        property.acceptAllButtonProperty = button(object(buttons, "acceptAll"));
        property.rejectAllButtonProperty = button(object(buttons, "rejectAll"));
        property.showPreferencesButtonProperty = button(object(buttons, "managePreferences"));
        property.vendorListLinkButtonProperty = button(object(buttons, "vendorList"));
        JSONObject close = object(banner, "close");
        JSONObject closeText = object(close, "text");
        // The close text button has no "show" key of its own: it is shown when its "text" is
        // non-empty, so {"text":"Close"} shows it and {} hides it.
        property.closeButtonProperty = new CloseButtonProperty(
                button(closeText, !closeText.optString("text").isEmpty()),
                new CloseButtonProperty.CloseIconProperty(close.optBoolean("showIcon"),
                        close.optString("iconLabel")));
        JSONObject logo = object(banner, "logo");
        property.logo = new BannerProperty.LogoProperty(logo.optBoolean("show"), logo.optString("url"));
        JSONObject policyLink = object(banner, "policyLink");
        property.policyLink = new BannerProperty.PolicyLinkProperty(policyLink.optString("url"),
                policyLink.optString("showQrCode"),
                new OTTextProperty(policyLink.optString("linkText"), null, null));
        property.qrBackgroundColor = policyLink.optString("qrBackgroundColor");
        property.qrAriaLabel = policyLink.optString("qrAriaLabel");
        property.announcement = banner.optString("announcement");
        return property;
    }

    /**
     * Gives a new, unattached empty object for a missing or non-object child, so every read from
     * it falls back to its default.
     */
    private static JSONObject object(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        return child != null ? child : new JSONObject();
    }

    /**
     * A present object without "show" counts as shown ("true"); the text defaults to "" and the
     * colour to null.
     */
    @Nullable
    private static OTTextProperty text(@Nullable JSONObject json) {
        return json == null ? null : new OTTextProperty(json.optString("text"),
                json.optString("textColor", null), json.optString("show", "true"));
    }

    /**
     * Without a "show" key the button is hidden, since optBoolean gives false.
     */
    private static ButtonProperty button(JSONObject json) {
        return button(json, json.optBoolean("show"));
    }

    /**
     * Colours stay null when absent. linkStyle defaults to "false", and CloseButtonProperty reads
     * it with Boolean.parseBoolean, so only "true" in any letter case makes the close text a link.
     */
    private static ButtonProperty button(JSONObject json, boolean shown) {
        return new ButtonProperty(json.optString("text"), json.optString("textColor", null),
                json.optString("backgroundColor", null), json.optString("focusedTextColor", null),
                json.optString("focusedBackgroundColor", null), shown,
                json.optString("linkStyle", "false"));
    }
}
