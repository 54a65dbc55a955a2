/*
 * Carries the UI parameters into startSDK through a builder: newInstance, optionally
 * setOTUXParams, then build copies the builder's value. Without setOTUXParams, getOTUXParams
 * returns null, and startSDK then stores no theme.
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/**
 * Settings handed to startSDK.
 */
public class OTSdkParams {
    private final OTUXParams otUXParams;

    private OTSdkParams(SdkParamsBuilder builder) {
        otUXParams = builder.otUXParams;
    }

    public OTUXParams getOTUXParams() {
        return otUXParams;
    }

    public static class SdkParamsBuilder {
        private OTUXParams otUXParams;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTUXParams(OTUXParams otUXParams) {
            this.otUXParams = otUXParams;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
