package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.Helper.OTVendorUtils
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvUiUtils
import com.lansano.otpublishers.headless.cmp.BannerPropertyFactory
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData

/**
 * The TV vendor list: the names of the configuration's vendors of vendorListMode, only those of
 * the purposes in purposeMap when filterByPurpose is set. sdk and vendorUtils must be set before
 * the view is created.
 */
class TvVendorListFragment : DialogFragment() {
    /** Told when the list closes. */
    var vendorListener: DialogInterface.OnDismissListener? = null
    /** Told when the list shows and hides. */
    var eventListener: OTEventListener? = null
    var sdk: OTPublishersHeadlessSDK? = null
    var vendorUtils: OTVendorUtils? = null
    var filterByPurpose: Boolean = false
    var purposeMap: Map<String, String>? = null
    var vendorListMode: String = "iab"
    /** The list's title; the detail's vendor-list text without it. */
    var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTTvTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pcData = PcData.fromConfiguration(sdk!!.configuration)
        val vendors = vendorUtils!!.getVendors(vendorListMode, if (filterByPurpose) purposeMap else null)
        eventListener?.onShowVendorList()
        return TvUiUtils.inflateList(
            inflater, container, title ?: pcData.detailProperty.vendorListLink.text,
            vendors.map { it.optString("name") }, pcData.uiConfig
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        eventListener?.onHideVendorList()
        vendorListener?.onDismiss(dialog)
    }

    companion object {
        /** The banner's vendor list: every vendor of the configuration, over the activity, titled as the banner's button. */
        @JvmStatic
        fun showAll(activity: FragmentActivity, sdk: OTPublishersHeadlessSDK) {
            val fragment = TvVendorListFragment()
            fragment.sdk = sdk
            fragment.vendorUtils = sdk.otVendorUtils
            fragment.vendorListMode = "all"
            fragment.title = BannerPropertyFactory(22, activity).createBannerProperty(false).vendorListLinkButtonProperty.text()
            fragment.show(activity.supportFragmentManager, "OT_VENDOR_LIST")
        }
    }
}
