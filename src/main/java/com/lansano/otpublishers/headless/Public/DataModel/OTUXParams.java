package com.lansano.otpublishers.headless.Public.DataModel;

/**
 * UI settings handed to startSDK. The theme name is what OTStringUtils.shouldUseContextTheme reads
 * once startSDK has stored it.
 */
public class OTUXParams {
    private final String otSDKTheme;

    private OTUXParams(OTUXParamsBuilder builder) {
        otSDKTheme = builder.otSDKTheme;
    }

    public String getOTSDKTheme() {
        return otSDKTheme;
    }

    public static class OTUXParamsBuilder {
        private String otSDKTheme;

        public static OTUXParamsBuilder newInstance() {
            return new OTUXParamsBuilder();
        }

        public OTUXParamsBuilder setOTSDKTheme(String otSDKTheme) {
            this.otSDKTheme = otSDKTheme;
            return this;
        }

        public OTUXParams build() {
            return new OTUXParams(this);
        }
    }
}
