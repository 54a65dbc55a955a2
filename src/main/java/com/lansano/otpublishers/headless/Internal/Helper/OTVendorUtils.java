package com.lansano.otpublishers.headless.Internal.Helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The configuration's vendors ("vendors") as the TV vendor list shows them.
 */
public class OTVendorUtils {
    private final OTPublishersHeadlessSDK sdk;

    public OTVendorUtils(@NonNull OTPublishersHeadlessSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * The vendors of a list mode ("iab": the IAB vendors; any other: all of them), in the
     * configuration's order. With a purpose map, only the vendors that use one of its groups
     * (a key of the map) in their "purposes".
     */
    @NonNull
    public List<JSONObject> getVendors(@NonNull String mode, @Nullable Map<String, String> purposeMap) {
        List<JSONObject> vendors = new ArrayList<>();
        JSONObject configuration = sdk.getConfiguration();
        JSONArray all = configuration != null ? configuration.optJSONArray("vendors") : null;
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject vendor = all.optJSONObject(i);
            if ("iab".equals(mode) && !vendor.optBoolean("isIabVendor")) {
                continue;
            }
            if (purposeMap == null || usesAny(vendor.optJSONArray("purposes"), purposeMap)) {
                vendors.add(vendor);
            }
        }
        return vendors;
    }

    private static boolean usesAny(@Nullable JSONArray purposes, @NonNull Map<String, String> purposeMap) {
        for (int i = 0; purposes != null && i < purposes.length(); i++) {
            if (purposeMap.containsKey(purposes.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
