package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

/**
 * What the TV banner asks of the SDK that shows it. onNavigate gets the banner's action code: 11
 * accept all, 12 reject all, 13 close icon, 15 vendor list, 16 close text.
 */
interface TvNavigationListener {
    fun onNavigate(action: Int)

    fun onPreferencesNavigate(fromBanner: Boolean)
}
