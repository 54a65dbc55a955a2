/*
 * Wraps the configuration's "tvPreferenceCenter" object. At construction it builds a UiProperty of
 * colours and styles and a DetailProperty over the "detail" object; the other getters read the
 * object on each call. fromConfiguration makes the base instance without purpose data. forGroup
 * makes a new instance over the same object that carries one group's PurposeData. Missing keys
 * give empty strings or false rather than null, except where a null default is passed.
 */
package com.lansano.otpublishers.headless.cmp.ui.datamodels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.UI.UIProperty.PcButtonProperty;
import com.lansano.otpublishers.headless.cmp.PurposeDataMapper;

import org.json.JSONObject;

/**
 * What the TV preference center and its purpose detail show, read from the configuration's
 * "tvPreferenceCenter" object: texts, colors, the toggle mode, and, once forGroup has been called,
 * the purpose data of the group being shown.
 */
public class PcData {
    /**
     * Stored as given, so forGroup can hand the same object to the new instance.
     */
    private final JSONObject json;
    private final UiProperty uiConfig;
    private final DetailProperty detailProperty;
    /**
     * Null on instances from fromConfiguration; only forGroup sets it.
     */
    @Nullable
    private final PurposeData purposeData;

    /**
     * Private, so instances come only from fromConfiguration and forGroup, and both of them pass a
     * non-null json.
     */
    private PcData(@NonNull JSONObject json, @Nullable PurposeData purposeData) {
        this.json = json;
        this.purposeData = purposeData;
        // A missing "button" object becomes empty, so the four button colours are "" rather than
        // null; ColorHelper.parseOrDefault turns "" into its default.
        JSONObject button = json.optJSONObject("button");
        if (button == null) {
            button = new JSONObject();
        }
        // The same "textColor" feeds both the screen's text style, which has no text, and the IAB
        // note style, whose text is "iabNoteText". The background falls back to white "#FFFFFF".
        uiConfig = new UiProperty(json.optString("backgroundColor", "#FFFFFF"),
                new TextStyle(json.optString("textColor"), null),
                new PcButtonProperty(button.optString("textColor"), button.optString("backgroundColor"),
                        button.optString("focusTextColor"), button.optString("focusBackgroundColor")),
                json.optString("backButtonDescription"),
                new TextStyle(json.optString("textColor"), json.optString("iabNoteText")));
        // Without "detail", every DetailProperty getter returns "" and the vendor count colour
        // gets its "#696969" default.
        JSONObject detail = json.optJSONObject("detail");
        detailProperty = new DetailProperty(detail != null ? detail : new JSONObject());
    }

    /** The preference center's data from the stored configuration; an empty object without one. */
    @NonNull
    public static PcData fromConfiguration(@Nullable JSONObject configuration) {
        // A null configuration, or one without a "tvPreferenceCenter" object, gives an empty
        // object: texts are "" and toggle mode and legitimate interest are false.
        JSONObject json = configuration != null ? configuration.optJSONObject("tvPreferenceCenter") : null;
        return new PcData(json != null ? json : new JSONObject(), null);
    }

    /** The same data with the purpose data of the group a detail shows. */
    @NonNull
    public PcData forGroup(@NonNull JSONObject group) {
        // Leaves this instance unchanged; the new one rebuilds UiProperty and DetailProperty from
        // the same json and adds the group's data from PurposeDataMapper.
        return new PcData(json, PurposeDataMapper.toPurposeData(group));
    }

    @NonNull
    public String getText(@NonNull String key) {
        // Returns "" for a missing key, never null.
        return json.optString(key);
    }

    /**
     * A missing key reads as false, so toggle mode is off by default.
     */
    public boolean isToggleMode() {
        return json.optBoolean("toggleMode");
    }

    public boolean getLegitInterestEnabled() {
        return json.optBoolean("legitInterestEnabled");
    }

    public String getLegitInterestText() {
        return json.optString("legitInterestText");
    }

    public String getIabConsentText() {
        return json.optString("iabConsentText");
    }

    @NonNull
    public UiProperty getUiConfig() {
        return uiConfig;
    }

    @NonNull
    public DetailProperty getDetailProperty() {
        return detailProperty;
    }

    @Nullable
    public PurposeData getPurposeData() {
        return purposeData;
    }

    /** Colors and styles of the preference center's screens. */
    public static class UiProperty {
        private final String backgroundColor;
        private final TextStyle textStyle;
        private final PcButtonProperty buttonProperty;
        private final String backButtonDescription;
        private final TextStyle iabNoteStyle;

        UiProperty(String backgroundColor, TextStyle textStyle, PcButtonProperty buttonProperty,
                   String backButtonDescription, TextStyle iabNoteStyle) {
            this.backgroundColor = backgroundColor;
            this.textStyle = textStyle;
            this.buttonProperty = buttonProperty;
            this.backButtonDescription = backButtonDescription;
            this.iabNoteStyle = iabNoteStyle;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        @NonNull
        public TextStyle getTextStyle() {
            return textStyle;
        }

        @NonNull
        public PcButtonProperty getButtonProperty() {
            return buttonProperty;
        }

        /**
         * Returns this UiProperty, so the back button takes the screen's colours and button
         * colours, with backButtonDescription as its content description.
         */
        @NonNull
        public UiProperty getBackButtonProperty() {
            return this;
        }

        public String getContentDescription() {
            return backButtonDescription;
        }

        @NonNull
        public TextStyle getIabNoteStyle() {
            return iabNoteStyle;
        }
    }

    /** A text and its color; either may be empty. */
    public static class TextStyle {
        /**
         * Either field may be null: the screen's text style has no text, and the detail links have
         * no colour.
         */
        private final String textColor;
        private final String text;

        TextStyle(String textColor, String text) {
            this.textColor = textColor;
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getText() {
            return text;
        }

        /**
         * Returns this, so a label uses the same colour and text.
         */
        @NonNull
        public TextStyle getLabelProperty() {
            return this;
        }
    }

    /** Texts of the purpose detail, from "tvPreferenceCenter"."detail". */
    public static class DetailProperty {
        private final JSONObject json;

        DetailProperty(JSONObject json) {
            this.json = json;
        }

        public String getToggleTitle() {
            return json.optString("toggleTitle");
        }

        public String getConsentTitle() {
            return json.optString("consentTitle");
        }

        public String getLegitInterestTitle() {
            return json.optString("legitInterestTitle");
        }

        public String getSubgroupHeader() {
            return json.optString("subgroupHeader");
        }

        public String getConsentToggleText() {
            return json.optString("consentToggleText");
        }

        @NonNull
        public TextStyle getVendorListLink() {
            // This style carries only the link's text; its colour is null.
            return new TextStyle(null, json.optString("vendorListText"));
        }

        @NonNull
        public TextStyle getIllustrationsLink() {
            return new TextStyle(null, json.optString("illustrationsText"));
        }

        @NonNull
        public TextStyle getSdkLink() {
            return new TextStyle(null, json.optString("sdkListText"));
        }

        @NonNull
        public TextStyle getVendorCountProperty() {
            // Carries only a colour, defaulting to "#696969"; the text is null.
            return new TextStyle(json.optString("vendorCountTextColor", "#696969"), null);
        }
    }
}
