/*
 * Turns group ids into a list of SDK names: onCreateView first maps every entry of the
 * configuration's "sdks" array from sdkId to name, then walks groupIds in order, finds each group
 * in the domain group data and appends one row per id in its "sdkIds". The rows, with the static
 * uiProperty that every instance shares, go to TvUiUtils.inflateList, and onDismiss passes the
 * close on to parentListener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.OTConsentHelper
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData

/**
 * The TV SDK list: the SDKs ("sdkIds") of the groups in groupIds, by their names in the
 * configuration's "sdks". sdk must be set before the view is created.
 */
class TvSdkListFragment : DialogFragment() {
    /** Told when the list closes. */
    var parentListener: DialogInterface.OnDismissListener? = null
    var groupIds: List<String> = ArrayList()
    var sdk: OTPublishersHeadlessSDK? = null
    var eventListener: OTEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTTvTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val configuration = sdk!!.configuration
        val names = HashMap<String, String>()
        val sdks = configuration?.optJSONArray("sdks")
        for (i in 0 until (sdks?.length() ?: 0)) {
            // A repeated sdkId keeps the last name, and an entry without "name" maps to an empty
            // string, which then shows as an empty row rather than as the id.
            names[sdks!!.getJSONObject(i).optString("sdkId")] = sdks.getJSONObject(i).optString("name")
        }
        val rows = ArrayList<String>()
        for (groupId in groupIds) {
            val ids = OTConsentHelper.findGroup(sdk!!.domainGroupData?.optJSONArray("groups"), groupId)?.optJSONArray("sdkIds")
            // Ids with no name fall back to the id itself: sdkIds ["s1","s9"] with names {s1:
            // "Ads"} give rows "Ads" and "s9". A group listed twice in groupIds adds its SDKs
            // twice.
            for (i in 0 until (ids?.length() ?: 0)) rows.add(names[ids!!.getString(i)] ?: ids.getString(i))
        }
        return TvUiUtils.inflateList(
            inflater, container, PcData.fromConfiguration(configuration).detailProperty.sdkLink.text, rows, uiProperty
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        parentListener?.onDismiss(dialog)
    }

    companion object {
        /** Colors of the lists shown after it is set. */
        @JvmStatic
        var uiProperty: PcData.UiProperty? = null
        @JvmStatic
        var legitInterestEnabled: Boolean = false
    }
}
