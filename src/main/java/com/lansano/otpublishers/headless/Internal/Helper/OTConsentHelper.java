package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries a group's new local consent to its relatives: a parent passes it to every child, and a
 * child gives its parent consent only while all of the parent's children have it.
 */
public class OTConsentHelper {
    public OTConsentHelper(@NonNull Context context) {
    }

    /** Called after the group's own local consent was written. */
    public void updateGroupConsent(@NonNull OTPublishersHeadlessSDK sdk, @NonNull String groupId, boolean consent) {
        JSONObject domainData = sdk.getDomainGroupData();
        JSONArray groups = domainData != null ? domainData.optJSONArray("groups") : null;
        JSONObject group = findGroup(groups, groupId);
        if (group == null) {
            return;
        }
        JSONArray children = group.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            sdk.updatePurposeConsent(children.optJSONObject(i).optString("groupId"), consent);
        }
        JSONObject parent = findGroup(groups, group.optString("parent"));
        if (parent != null) {
            boolean allChildren = consent;
            JSONArray siblings = parent.optJSONArray("children");
            for (int i = 0; allChildren && siblings != null && i < siblings.length(); i++) {
                allChildren = sdk.getPurposeConsentLocal(siblings.optJSONObject(i).optString("groupId")) == 1;
            }
            sdk.updatePurposeConsent(parent.optString("groupId"), allChildren);
        }
    }

    /** The group with this id among the groups, else among their children at any depth; null if none. */
    @Nullable
    public static JSONObject findGroup(@Nullable JSONArray groups, @NonNull String groupId) {
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (groupId.equals(groups.optJSONObject(i).optString("groupId"))) {
                return groups.optJSONObject(i);
            }
        }
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject child = findGroup(groups.optJSONObject(i).optJSONArray("children"), groupId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
