/*
 * Shows a group's illustration strings as a titled TV list in a dialog styled with OTTvTheme. The
 * caller sets groupDetails and pcData first. onCreateView inflates the list with the group name as
 * its title and no rows, then fills it from "illustrations". bindData() refills the rows from the
 * current groupDetails.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.fragments.TvUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import org.json.JSONObject

/** The illustrations ("illustrations") of a group, one row each. */
class TvGroupIllustrationFragment : DialogFragment() {
    /**
     * Read when the view is created and on each bindData; null, or a group without
     * "illustrations", gives an empty list.
     */
    var groupDetails: JSONObject? = null
    var pcData: PcData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTTvTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TvUiUtils.inflateList(
            inflater, container, groupDetails?.optString("groupName"), emptyList(), pcData?.uiConfig
        ).also { bindData(it) }

    /** Shows the rows of groupDetails; needs the view. */
    fun bindData() {
        // requireView throws IllegalStateException before onCreateView or after the view is
        // destroyed.
        bindData(requireView())
    }

    private fun bindData(view: View) {
        val illustrations = groupDetails?.optJSONArray("illustrations")
        val rows = ArrayList<String>()
        // The bound is 0 when illustrations is null, so the !! runs only on a non-null array.
        for (i in 0 until (illustrations?.length() ?: 0)) rows.add(illustrations!!.getString(i))
        TvUiUtils.fillList(view, rows, pcData?.uiConfig)
    }
}
