package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.OTConsentHelper
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import org.json.JSONArray

/**
 * The child groups of a purpose in its TV detail: one row each, whose check box shows the child's
 * local consent. A select press on a row switches it and writes it to the SDK.
 */
class SubgroupAdapter(
    private val children: JSONArray,
    private val context: Context,
    private val sdk: OTPublishersHeadlessSDK,
    private val listener: SubgroupListener,
    private val pcData: PcData
) : RecyclerView.Adapter<SubgroupAdapter.RowHolder>() {

    /** Told the result when a purpose detail closes. */
    interface SubgroupActionListener {
        fun onConsentSaved(changeMode: Int, consentEnabled: Boolean, legIntEnabled: Boolean)
    }

    /** The detail that shows the rows: told which row was pressed and that a child changed. */
    interface SubgroupListener : SubgroupActionListener {
        fun onSubgroupSelected(selection: Int)

        fun onSubgroupChanged()
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.ot_tv_subgroup_name)!!
        val checkBox: CheckBox = view.findViewById(R.id.ot_tv_subgroup_cb)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_subgroup_item, parent, false))

    override fun getItemCount(): Int = children.length()

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val child = children.getJSONObject(position)
        val groupId = child.optString("groupId")
        holder.name.text = child.optString("groupName")
        TvUiUtils.applyRowFocus(holder.itemView, holder.name, holder.itemView.hasFocus(), pcData.uiConfig)
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> TvUiUtils.applyRowFocus(holder.itemView, holder.name, hasFocus, pcData.uiConfig) }
        holder.checkBox.isChecked = sdk.getPurposeConsentLocal(groupId) == 1
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (ButtonHelper.mapKeyEvent(keyCode, event) != ButtonHelper.ACTION_SELECT) return@setOnKeyListener false
            val checked = !holder.checkBox.isChecked
            holder.checkBox.isChecked = checked
            sdk.updatePurposeConsent(groupId, checked)
            // IAB purposes get only their own value, as in the detail
            if (!child.optBoolean("isIabPurpose")) {
                OTConsentHelper(context).updateGroupConsent(sdk, groupId, checked)
            }
            listener.onSubgroupSelected(holder.bindingAdapterPosition)
            listener.onSubgroupChanged()
            true
        }
    }
}
