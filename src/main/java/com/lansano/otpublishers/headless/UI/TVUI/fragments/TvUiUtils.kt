package com.lansano.otpublishers.headless.UI.TVUI.fragments

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.ui.ColorHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData

/** Helpers of the TV preference center's screens. */
object TvUiUtils {
    /** Inflates ot_tv_list with the title and the rows, in the given colors (white and dark gray without them). */
    @JvmStatic
    fun inflateList(inflater: LayoutInflater, parent: ViewGroup?, title: String?, rows: List<String>, uiProperty: PcData.UiProperty?): View {
        val view = inflater.inflate(R.layout.ot_tv_list, parent, false)
        view.setBackgroundColor(ColorHelper.parseOrDefault(Color.WHITE, uiProperty?.backgroundColor))
        val titleView = view.findViewById<TextView>(R.id.ot_tv_list_title)!!
        titleView.text = title
        titleView.setTextColor(ColorHelper.parseOrDefault(Color.DKGRAY, uiProperty?.textStyle?.textColor))
        fillList(view, rows, uiProperty)
        return view
    }

    /** Replaces the rows under the title of an ot_tv_list view: one focusable text each. */
    @JvmStatic
    fun fillList(view: View, rows: List<String>, uiProperty: PcData.UiProperty?) {
        val container = view.findViewById<LinearLayout>(R.id.ot_tv_list_rows)!!
        container.removeViews(1, container.childCount - 1)
        for (text in rows) {
            val row = TextView(view.context)
            row.text = text
            applyRowFocus(row, row, false, uiProperty)
            row.setOnFocusChangeListener { _, hasFocus -> applyRowFocus(row, row, hasFocus, uiProperty) }
            row.isFocusable = true
            row.setPadding(0, 8, 0, 8)
            container.addView(row)
        }
    }

    /**
     * A list row's look: focused, the configuration's focus colors (white on dark gray without
     * them); else its text color (dark gray without it) on no background.
     */
    @JvmStatic
    fun applyRowFocus(row: View, text: TextView, hasFocus: Boolean, uiProperty: PcData.UiProperty?) {
        val button = uiProperty?.buttonProperty
        text.setTextColor(
            if (hasFocus) ColorHelper.parseOrDefault(Color.WHITE, button?.focusTextColor)
            else ColorHelper.parseOrDefault(Color.DKGRAY, uiProperty?.textStyle?.textColor)
        )
        row.setBackgroundColor(if (hasFocus) ColorHelper.parseOrDefault(Color.DKGRAY, button?.focusBackgroundColor) else Color.TRANSPARENT)
    }
}
