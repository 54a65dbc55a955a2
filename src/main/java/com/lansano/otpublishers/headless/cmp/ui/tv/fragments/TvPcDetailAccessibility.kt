package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

// Accessibility of the TV purpose detail: with a screen reader on, a click on a row or button does
// what a select press does, and the rows read out the state of their visible check box.

private val selectUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)

/** The state of the visible check box in the host's row (the host itself, or its parent for a text). */
private fun describeRow(host: View, info: AccessibilityNodeInfo) {
    val row = host as? ViewGroup ?: host.parent as? ViewGroup ?: return
    for (i in 0 until row.childCount) {
        val child = row.getChildAt(i)
        if (child is CheckBox && child.visibility == View.VISIBLE) {
            info.isCheckable = true
            info.isChecked = child.isChecked
            return
        }
    }
}

/** Base of the delegates whose click runs one of the detail's actions. */
open class DetailClickDelegate(private val onClick: (View) -> Boolean) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        describeRow(host, info)
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) return onClick(host)
        return super.performAccessibilityAction(host, action, args)
    }
}

/** The consent row: a click switches consent (check-box mode) or chooses opt-in. */
class ConsentFocusDelegate(private val fragment: TvPcDetailFragment) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        describeRow(host, info.unwrap())
        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) return fragment.onConsentRowKey(host, KeyEvent.KEYCODE_DPAD_CENTER, selectUp)
        return super.performAccessibilityAction(host, action, args)
    }
}

/** The legitimate-interest row: a click switches it (check-box mode) or chooses opt-out. */
class OptOutFocusDelegate(fragment: TvPcDetailFragment) :
    DetailClickDelegate({ host -> fragment.onLegIntRowKey(host, KeyEvent.KEYCODE_DPAD_CENTER, selectUp) })

/** The illustrations button. */
class DetailsFocusDelegate(fragment: TvPcDetailFragment) : DetailClickDelegate({ fragment.showDetailsDialog(); true })

/** The vendor list button. */
class VendorFocusDelegate(fragment: TvPcDetailFragment) : DetailClickDelegate({ fragment.showVendorList(); true })

/** The SDK list button. */
class SdkFocusDelegate(fragment: TvPcDetailFragment) : DetailClickDelegate({ fragment.showSdkList(); true })

/** The opt-in text reads out whether opt-in is chosen. */
class OptInTextDelegate(fragment: TvPcDetailFragment) : RowStateDelegate(fragment)

/** The opt-out text reads out whether opt-out is chosen. */
class OptOutTextDelegate(fragment: TvPcDetailFragment) : RowStateDelegate(fragment)

/** Reads out the state of the check box beside the host text in the detail's row. */
open class RowStateDelegate(private val fragment: TvPcDetailFragment) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        if (fragment.isAdded) describeRow(host, info.unwrap())
    }
}
