package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubgroupAdapter
import org.json.JSONObject

/**
 * The TV preference center that the banner's manage preferences opens: one button per top-level
 * group of the configuration, each opening that group's TvPcDetailFragment, then Accept All,
 * Reject All and Confirm My Choices, which save consent through the SDK and close it. sdk must be
 * set before the view is created.
 */
class TvPreferenceCenterFragment : DialogFragment() {
    var sdk: OTPublishersHeadlessSDK? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTTvTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val headlessSdk = sdk!!
        val pcData = PcData.fromConfiguration(headlessSdk.configuration)
        val view = TvUiUtils.inflateList(inflater, container, pcData.getText("title"), emptyList(), pcData.uiConfig)
        val rows = view.findViewById<LinearLayout>(R.id.ot_tv_list_rows)!!
        val groups = headlessSdk.domainGroupData?.optJSONArray("groups")
        for (i in 0 until (groups?.length() ?: 0)) {
            val group = groups!!.getJSONObject(i)
            // A child group shows in its parent's detail
            if (group.optString("parent").isEmpty()) rows.addView(button(group.optString("groupName"), pcData) { showDetail(group, pcData) })
        }
        rows.addView(button(pcData.getText("acceptAllText"), pcData) { save("PC_ALLOW_ALL") })
        rows.addView(button(pcData.getText("rejectAllText"), pcData) { save("PC_REJECT_ALL") })
        rows.addView(button(pcData.getText("confirmText"), pcData) { save("PC_CONFIRM") })
        // The first row takes the first focus, once the dialog's window has given it out
        view.post { rows.getChildAt(1).requestFocus() }
        return view
    }

    private fun button(text: String, pcData: PcData, action: () -> Unit): Button {
        val button = Button(requireContext())
        button.text = text
        button.setOnClickListener { action() }
        button.setOnFocusChangeListener { _, hasFocus -> ButtonHelper.applyButtonStyle(hasFocus, button, pcData.uiConfig.buttonProperty) }
        ButtonHelper.applyButtonStyle(false, button, pcData.uiConfig.buttonProperty)
        return button
    }

    /** Opens the group's detail; what it reports when it closes goes to the SDK's event listeners. */
    fun showDetail(group: JSONObject, pcData: PcData) {
        val headlessSdk = sdk!!
        val groupId = group.optString("groupId")
        val detail = TvPcDetailFragment()
        detail.setSdk(headlessSdk)
        detail.setPcData(pcData.forGroup(group))
        detail.setGroupDetails(group)
        detail.setActionListener(object : SubgroupAdapter.SubgroupActionListener {
            // changeMode 1: consent changed, 2: legitimate interest changed, 3: both, 0: nothing
            override fun onConsentSaved(changeMode: Int, consentEnabled: Boolean, legIntEnabled: Boolean) {
                OTLogger.d(LOG_TAG, "$groupId: changeMode=$changeMode, consent=$consentEnabled, legitimateInterest=$legIntEnabled")
                for (listener in headlessSdk.eventListeners) {
                    if (changeMode == 1 || changeMode == 3) {
                        listener.onPreferenceCenterPurposeConsentChanged(groupId, if (consentEnabled) 1 else 0)
                    }
                    if (changeMode == 2 || changeMode == 3) {
                        listener.onPreferenceCenterPurposeLegitimateInterestChanged(groupId, if (legIntEnabled) 1 else 0)
                    }
                }
            }
        })
        detail.show(childFragmentManager, TvPcDetailFragment::class.java.simpleName)
        childFragmentManager.executePendingTransactions()
        // The sheet's first focus, once its window is attached
        detail.requireView().post { detail.requestInitialFocus() }
    }

    private fun save(interactionType: String) {
        sdk!!.saveConsent(interactionType)
        dismiss()
    }

    /** Back closes it without saving. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        for (listener in sdk!!.eventListeners) listener.onHidePreferenceCenter()
    }

    companion object {
        const val LOG_TAG = "TvPreferenceCenter"

        /** Opens the preference center over the activity and tells the SDK's event listeners. */
        @JvmStatic
        fun show(activity: FragmentActivity, sdk: OTPublishersHeadlessSDK) {
            val fragment = TvPreferenceCenterFragment()
            fragment.sdk = sdk
            fragment.show(activity.supportFragmentManager, TvPreferenceCenterFragment::class.java.simpleName)
            for (listener in sdk.eventListeners) listener.onShowPreferenceCenter(OTUIDisplayReason(102, "Preference center shown from the banner"))
        }
    }
}
