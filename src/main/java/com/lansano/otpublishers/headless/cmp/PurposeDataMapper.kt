package com.lansano.otpublishers.headless.cmp

import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData
import org.json.JSONObject

/**
 * Maps a group of the configuration ("groups" entries and their "children") to what the purpose
 * detail shows.
 */
object PurposeDataMapper {
    @JvmStatic
    fun toPurposeData(group: JSONObject): PurposeData {
        val isIabPurpose = group.optBoolean("isIabPurpose")
        // The default consent, 1 or 0, of a group the user may switch; -1 always active
        val consentEnabled = group.optInt("consentToggleStatus") != -1
        return PurposeData(
            isIabPurpose,
            isIabPurpose && consentEnabled,
            consentEnabled,
            group.has("legIntStatus"),
            (group.optJSONArray("illustrations")?.length() ?: 0) > 0,
            (group.optJSONArray("sdkIds")?.length() ?: 0) > 0,
            (group.optJSONArray("children")?.length() ?: 0) > 0
        )
    }
}
