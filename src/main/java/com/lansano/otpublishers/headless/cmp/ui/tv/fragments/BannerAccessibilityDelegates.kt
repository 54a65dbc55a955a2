package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility for the TV banner's controls: a click from an accessibility service does what the
 * remote's select press does on that control.
 */
internal open class BannerClickDelegate(private val onClick: () -> Unit) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            onClick()
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}

internal class AcceptAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onNavigate(11) })

internal class RejectAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onNavigate(12) })

internal class ManagePrefAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onPreferencesNavigate(true) })

internal class BannerCloseAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onNavigate(13) })

internal class VendorListAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onNavigate(15) })

internal class CloseTextAccessibilityDelegate(fragment: OTBannerTVFragment) :
    BannerClickDelegate({ fragment.navigationListener?.onNavigate(16) })

/**
 * The banner's root is read out as a dialog: it holds the screen until a choice is made.
 */
internal class RootAccessibilityDelegate : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.className = Dialog::class.java.name
    }
}
