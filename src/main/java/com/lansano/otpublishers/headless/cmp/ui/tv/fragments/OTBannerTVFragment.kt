/*
 * Shows a consent banner on TV inside a fragment. Text, buttons, close controls, logo and QR code
 * are styled from a BannerProperty that onCreateView builds, and select presses on the buttons are
 * reported to navigationListener. Most of the code steers D-pad and accessibility focus.
 * onCreateView and applyButtonLayout set the first nextFocus ids. A posted updateFocusLinks then
 * measures the laid-out text, decides whether the content scrolls and rewires those ids. Three
 * redirector views receive focus moves by id, and their focus listeners forward focus to the last
 * focused button, the right-side controls or the remembered detail text. These steps share
 * isBottomLayout, isScrollable, lastFocusedButton, focusScrollViewOnReturn and
 * firstFocusedDetailViewItem.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.LinkUtils
import com.lansano.otpublishers.headless.Internal.OTStringUtils
import com.lansano.otpublishers.headless.Internal.Network.ConnectivityUtils
import com.lansano.otpublishers.headless.Internal.Network.ProxyUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.UI.Helper.OTDisplayHelper
import com.lansano.otpublishers.headless.UI.UIProperty.BannerProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTTextProperty
import com.lansano.otpublishers.headless.UI.extensions.ImageLoadHelper
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.BannerPropertyFactory
import com.lansano.otpublishers.headless.cmp.ui.ColorHelper
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils

import java.net.MalformedURLException
import java.net.URL

/**
 * One instance is the key and focus listener for every button, so onKey and onFocusChange tell the
 * views apart by id. Because the instance is retained, its fields outlive each view it creates.
 */
internal class OTBannerTVFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {

    private lateinit var btnAcceptTV: Button
    private lateinit var btnRejectTV: Button
    private lateinit var btnManagePrefTV: Button
    private lateinit var btnVendorListLinkTV: Button
    private lateinit var btnCloseText: Button

    private lateinit var tvBannerTitle: TextView
    private lateinit var tvBannerDesc: TextView
    private lateinit var bannerDescriptionTextAfterTitle: TextView
    private lateinit var bannerDescriptionTextAfterDesc: TextView
    private lateinit var bannerDescriptionTextAfterDPD: TextView
    private lateinit var iabTitle: TextView
    private lateinit var iabDesc: TextView
    private lateinit var closeIconText: TextView
    private lateinit var qrCodeText: TextView

    /**
     * Starts true and is recomputed only by updateFocusLinks after layout. Until then,
     * focusBannerContent treats the content as scrollable.
     */
    private var isScrollable = true
    /**
     * Written by focusDefaultButton and then overwritten by updateFocusLinks once the posted pass
     * runs.
     */
    private var isCloseFocused = false

    // Set when the manage preferences button was focused initially; the next return from the buttons goes to the scroll view.
    private var focusScrollViewOnReturn = false
    /**
     * Set to true only in applyButtonLayout, when buttonLayoutPosition equals "bottom" ignoring
     * case. It decides whether the buttons move into the bottom row and which set of focus rules
     * the redirectors and updateFocusLinks apply.
     */
    private var isBottomLayout = false
    /**
     * onFocusChange stores 1 for accept, 2 for reject, 3 for manage preferences and 4 for the
     * vendor list link. forwardFocusTo maps these numbers back to buttons, and the default 0 falls
     * back to focusDefaultButton.
     */
    private var lastFocusedButton = 0
    private lateinit var nestedScrollView: NestedScrollView
    /**
     * Remembers which detail text to focus when focus returns into the content. It is assigned by
     * setFirstVisibleView during onViewCreated and by onDetailItemFocused whenever a TextView in
     * focusableViews gains focus.
     */
    private lateinit var firstFocusedDetailViewItem: TextView
    /**
     * Focus target for tv_down_button_redirector ids. Its listener immediately sends focus back to
     * the last focused button.
     */
    private lateinit var downButtonRedirectorView: View
    /**
     * Focus target for tv_right_focus_redirector ids. Its listener sends focus to the QR code, the
     * close controls or the last button.
     */
    private lateinit var rightFocusRedirectorView: View
    /**
     * Focus target for tv_moving_focus_from_button ids. Its listener moves focus from the buttons
     * or close controls back into the content.
     */
    private lateinit var movingFocusFromButtonView: View
    private lateinit var bannerBGLayout: RelativeLayout
    private lateinit var buttonLayoutBottom: LinearLayout
    private lateinit var linearLayoutButtonRight: LinearLayout
    private lateinit var closeLayout: LinearLayout
    private lateinit var progressBar: LinearLayout

    /**
     * Holds the scroll view and then six detail text views, in the order onCreateView adds them.
     * focusFirstVisibleItem scans this order forward and lockFocusToLastVisible scans it backward,
     * so reordering the adds changes which items become first and last.
     */
    private val focusableViews = ArrayList<View>()
    private lateinit var qrCode: ImageView
    private lateinit var qrCodeLyt: LinearLayout
    private lateinit var bannerClose: ImageButton
    private lateinit var bannerLogo: ImageView
    /**
     * Set from outside. While it is null, select presses are swallowed silently by the safe calls
     * in onKey.
     */
    var navigationListener: TvNavigationListener? = null
    var otConfiguration: OTConfiguration? = null
    /**
     * A default instance until onCreateView replaces it with the factory result, which happens
     * before anything styles the views.
     */
    private var bannerProperty: BannerProperty? = BannerProperty()
    /**
     * Read from the OT_TV_FOCUSED_BTN argument and 0 when that argument is absent. 0 gives the
     * default button focus and the title announcement, 1 focuses manage preferences, and 2 focuses
     * the vendor list link.
     */
    private var focusedButtonIndex = 0
    private var accessibilityHelper: AccessibilityHelper? = null
    private var hostActivity: FragmentActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes. The fields, including
        // lastFocusedButton and the flags, therefore carry over to the next view that onCreateView
        // builds.
        retainInstance = true
        hostActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Taken afresh for each view: a retained instance gets a new activity on each
        // configuration change.
        hostActivity = activity
        // The fragment is attached while its view is created, so activity is expected to be
        // non-null here.
        val safeActivity = hostActivity!!
        val layoutId = R.layout.fragment_ot_banner_tv
        // When this returns true, the inflater is cloned with an OTBannerTVTheme wrapper, so the
        // layout's theme attributes resolve from that style instead of the activity theme.
        val useThemedContext = OTStringUtils.shouldUseContextTheme(safeActivity)
        val rootView = if (useThemedContext) {
            inflater.cloneInContext(
                ContextThemeWrapper(
                    safeActivity,
                    R.style.OTBannerTVTheme
                )
            ).inflate(layoutId, container, false)
        } else {
            inflater.inflate(layoutId, container, false)
        }
        // Must run before applyButtonLayout, which reads every style, visibility and position from
        // bannerProperty.
        bannerProperty = BannerPropertyFactory(22, safeActivity).createBannerProperty(false)

        nestedScrollView = rootView.findViewById(R.id.tv_banner_scroll_view)
        // A retained instance keeps this list across views. Without the clear, a second
        // onCreateView would append views from the new hierarchy after the stale ones.
        focusableViews.clear()
        focusableViews.add(nestedScrollView)
        bannerDescriptionTextAfterTitle = rootView.findViewById(R.id.tv_banner_additional_desc_after_title)
        focusableViews.add(bannerDescriptionTextAfterTitle)
        tvBannerDesc = rootView.findViewById(R.id.tv_banner_desc)
        focusableViews.add(tvBannerDesc)
        bannerDescriptionTextAfterDesc = rootView.findViewById(R.id.tv_banner_additional_desc_after_desc)
        focusableViews.add(bannerDescriptionTextAfterDesc)
        iabTitle = rootView.findViewById(R.id.tv_banner_iab_title)
        focusableViews.add(iabTitle)
        iabDesc = rootView.findViewById(R.id.tv_banner_iab_desc)
        focusableViews.add(iabDesc)
        bannerDescriptionTextAfterDPD = rootView.findViewById(R.id.tv_banner_additional_desc_after_dpd)
        focusableViews.add(bannerDescriptionTextAfterDPD)
        btnAcceptTV = rootView.findViewById(R.id.tv_btn_accept)
        btnRejectTV = rootView.findViewById(R.id.tv_btn_reject)
        btnManagePrefTV = rootView.findViewById(R.id.tv_btn_manage_pref)
        tvBannerTitle = rootView.findViewById(R.id.tv_banner_title)
        bannerBGLayout = rootView.findViewById(R.id.tv_banner_bg_layout)
        bannerClose = rootView.findViewById(R.id.tv_banner_close)
        bannerLogo = rootView.findViewById(R.id.tv_banner_logo)
        btnVendorListLinkTV = rootView.findViewById(R.id.tv_btn_vendor_list_link)
        btnCloseText = rootView.findViewById(R.id.tv_btn_close_text)
        buttonLayoutBottom = rootView.findViewById(R.id.tv_button_layout_bottom)
        linearLayoutButtonRight = rootView.findViewById(R.id.tv_button_layout_right)
        qrCodeLyt = rootView.findViewById(R.id.tv_qr_code_layout)
        qrCode = rootView.findViewById(R.id.tv_qr_code)
        qrCodeText = rootView.findViewById(R.id.tv_qr_code_text)
        closeLayout = rootView.findViewById(R.id.tv_close_layout)
        closeIconText = rootView.findViewById(R.id.tv_close_icon_text)
        downButtonRedirectorView = rootView.findViewById(R.id.tv_down_button_redirector)
        rightFocusRedirectorView = rootView.findViewById(R.id.tv_right_focus_redirector)
        movingFocusFromButtonView = rootView.findViewById(R.id.tv_moving_focus_from_button)
        progressBar = rootView.findViewById(R.id.tv_progress_bar)
        // Registered before applyButtonLayout on purpose. The requestFocus calls made there then
        // reach onFocusChange, which applies the focused style and records lastFocusedButton.
        registerKeyListeners()
        // Must be read before applyButtonLayout, which picks the initial focus from
        // focusedButtonIndex.
        arguments?.let {
            if (it.containsKey("OT_TV_FOCUSED_BTN")) {
                focusedButtonIndex = it.getInt("OT_TV_FOCUSED_BTN")
            }
        }
        // Several checks in this class require accessibilityHelper to be non-null before they call
        // the static getEnabledAccessibilityManager, so it has to exist before applyButtonLayout
        // runs.
        accessibilityHelper = AccessibilityHelper()
        applyButtonLayout()
        // Pressing left on the title keeps focus on the title.
        tvBannerTitle.nextFocusLeftId = tvBannerTitle.id

        // isCloseVisible reads visibilities that applyButtonLayout has just set, so this check has
        // to come after that call.
        if (!isCloseVisible) {
            tvBannerTitle.nextFocusRightId = tvBannerTitle.id
        }
        // In the side layout, right from any content item goes to the right redirector. In the
        // bottom layout it goes there only when a close control is visible, or when an
        // accessibility manager is enabled and the QR code shows; otherwise right stays on the
        // item itself.
        for (currentView in focusableViews) {
            if (!isBottomLayout) {
                currentView.nextFocusRightId = R.id.tv_right_focus_redirector
            } else {
                when {
                    isCloseVisible -> {
                        currentView.nextFocusRightId = R.id.tv_right_focus_redirector
                    }
                    // Counts as true only when accessibilityHelper exists and
                    // getEnabledAccessibilityManager returns non-null.
                    accessibilityHelper?.let {
                        AccessibilityHelper.getEnabledAccessibilityManager(
                            hostActivity!!
                        )
                    } != null && isQrCodeVisible -> {
                        currentView.nextFocusRightId = R.id.tv_right_focus_redirector
                    }
                    else -> {
                        currentView.nextFocusRightId = currentView.id
                    }
                }
            }
        }
        // Left from any content item stays on it, since the left edge of the content has nothing
        // to move to.
        for (currentView in focusableViews) {
            currentView.nextFocusLeftId = currentView.id
        }
        rootView.accessibilityDelegate = RootAccessibilityDelegate()
        return rootView
    }

    /**
     * Select presses and focus styling are routed through this fragment. The three redirector
     * views only get focus listeners, because they forward focus as soon as they receive it.
     */
    private fun registerKeyListeners() {
        btnAcceptTV.setOnKeyListener(this)
        btnRejectTV.setOnKeyListener(this)
        btnManagePrefTV.setOnKeyListener(this)
        bannerClose.setOnKeyListener(this)
        btnVendorListLinkTV.setOnKeyListener(this)
        btnCloseText.setOnKeyListener(this)
        qrCode.setOnKeyListener(this)
        qrCodeText.setOnKeyListener(this)
        nestedScrollView.setOnKeyListener(this)
        closeLayout.setOnKeyListener(this)
        closeLayout.onFocusChangeListener = this
        btnAcceptTV.onFocusChangeListener = this
        btnRejectTV.onFocusChangeListener = this
        btnManagePrefTV.onFocusChangeListener = this
        btnVendorListLinkTV.onFocusChangeListener = this
        btnCloseText.onFocusChangeListener = this
        bannerClose.onFocusChangeListener = this
        downButtonRedirectorView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "OTBannerTVFragment",
                    Log.DEBUG,
                    "Forwarding focus from Banner detail page."
                )
                // Sends focus back to the button recorded by onFocusChange. While the value is
                // still 0, this means focusDefaultButton's choice.
                forwardFocusTo(lastFocusedButton)
            }
        }
        rightFocusRedirectorView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Forwarding focus to right side of banner view.")
                // Checks run in order. In the bottom layout with an enabled accessibility manager
                // and a visible QR code, focus goes to the QR layout. Otherwise, in the bottom
                // layout with a close control, the text close button wins over the icon. In every
                // other case focus returns to the last focused button.
                if (isBottomLayout) {
                    if (hostActivity?.run {
                            accessibilityHelper
                                ?.let { AccessibilityHelper.getEnabledAccessibilityManager(this) }
                        } != null && isQrCodeVisible) {
                        qrCodeLyt.requestFocus()
                        return@OnFocusChangeListener
                    }
                }
                // isCloseVisible guarantees that at least one of the two close views is visible,
                // so one of the branches below requests focus.
                if (isBottomLayout && isCloseVisible) {
                    when {
                        btnCloseText.visibility == View.VISIBLE -> btnCloseText.requestFocus()
                        bannerClose.visibility == View.VISIBLE -> bannerClose.requestFocus()
                    }
                    return@OnFocusChangeListener
                }
                forwardFocusTo(lastFocusedButton)
            }
        }
        movingFocusFromButtonView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Moving focus from outside the button view")
                // In the bottom layout, focusBannerContent decides between the close controls and
                // the content. In the side layout, focus goes to the scroll view once after the
                // manage-preferences start, and later to the remembered detail text.
                if (isBottomLayout) {
                    focusBannerContent()
                } else {
                    if (focusScrollViewOnReturn) {
                        // The flag is cleared before the request, so only the first return after
                        // focusInitialButton's case 1 lands on the scroll view.
                        focusScrollViewOnReturn = false
                        nestedScrollView.requestFocus()
                    } else {
                        // Posted, so the request and the focused accessibility event run after the
                        // current focus change has been dispatched, not inside the redirector's
                        // listener.
                        nestedScrollView.post {
                            firstFocusedDetailViewItem.requestFocus()
                            firstFocusedDetailViewItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        }
                    }
                }
            }
        }
    }

    /**
     * True when either close view is visible. closeLayout's own visibility is not considered here.
     */
    private val isCloseVisible: Boolean
        get() = btnCloseText.visibility == View.VISIBLE || bannerClose.visibility == View.VISIBLE

    private val isQrCodeVisible: Boolean
        get() = qrCodeLyt.visibility == View.VISIBLE

    /**
     * Does nothing unless the logo is enabled. In offline mode it shows the configured pcLogo.
     * When offline data is available and tandem proxy mode is off, it also shows pcLogo and stops
     * there. Otherwise it loads the logo URL through ImageLoadHelper with a placeholder drawable.
     * When pcLogo is null in the first two cases, the view keeps its layout image.
     */
    private fun loadBannerLogo(bannerProperty: BannerProperty) {
        if (bannerProperty.logoProperty().showLogo()) {
            if (ConnectivityUtils.isOfflineMode(hostActivity)) {
                otConfiguration?.pcLogo?.let { bannerLogo.setImageDrawable(otConfiguration?.pcLogo) }
            } else {
                if (ConnectivityUtils.isOfflineDataAvailable(hostActivity) &&
                    !ProxyUtils.isTandemProxyModeEnabled(hostActivity!!)
                ) {
                    otConfiguration?.pcLogo?.let { bannerLogo.setImageDrawable(otConfiguration!!.pcLogo) }
                    return
                }
                val bannerLogoUrl = bannerProperty.logoProperty().logoUrl()
                // new URL throws MalformedURLException for an unparsable logo URL. The proxy
                // string then becomes null, and the raw URL is still passed to loadImage.
                val proxyDomainURLString = try {
                    OTCustomConfigurator.getProxyDomainURLString(
                        OTProxyType.BannerLogo(
                            URL(bannerLogoUrl)
                        )
                    )
                } catch (exception: MalformedURLException) {
                    OTLogger.error(
                        "TV_BANNER",
                        "Error while fetching Banner Logo using proxy" + exception.message
                    )
                    null
                }
                // Both the proxy string, which may be null, and the raw URL are passed, and
                // ImageLoadHelper chooses between them.
                ImageLoadHelper.loadImage(
                    R.drawable.ot_banner_logo_placeholder,
                    10000,
                    bannerLogo,
                    proxyDomainURLString,
                    bannerLogoUrl,
                    "Banner"
                )
            }
        }
    }

    /**
     * Places the buttons and styles every view from bannerProperty. It then chooses the initial
     * focus and posts updateFocusLinks to run after layout. It ends by installing the per-button
     * accessibility delegates. This has to run after all views are found and the listeners are
     * registered.
     */
    private fun applyButtonLayout() {
        // Kotlin's equals on a nullable String returns false for null, so a missing property or
        // position falls to the side layout.
        if (bannerProperty?.buttonLayoutPosition.equals("bottom", ignoreCase = true)) {
            isBottomLayout = true
            buttonLayoutBottom.visibility = View.VISIBLE
            // Weight 1 on each button splits the row width equally. The 12 px right margin
            // separates the buttons, and the last button uses paramsForLastBtn, which has no
            // margin, so the row ends flush.
            var params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.weight = 1.0f
            params.setMargins(0, 0, 12, 0)
            params.gravity = Gravity.CENTER_VERTICAL
            var paramsForLastBtn = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            paramsForLastBtn.weight = 1.0f
            paramsForLastBtn.setMargins(0, 0, 0, 0)
            paramsForLastBtn.gravity = Gravity.CENTER_VERTICAL
            // A view can have only one parent, and addView throws IllegalStateException for a
            // child that is still attached. The buttons are therefore removed from the side layout
            // first.
            linearLayoutButtonRight.removeView(btnAcceptTV)
            linearLayoutButtonRight.removeView(btnRejectTV)
            linearLayoutButtonRight.removeView(btnManagePrefTV)
            linearLayoutButtonRight.removeView(btnVendorListLinkTV)
            buttonLayoutBottom.addView(btnAcceptTV, params)
            buttonLayoutBottom.addView(btnRejectTV, params)
            buttonLayoutBottom.addView(btnManagePrefTV, params)
            // Row order is accept, reject, manage preferences, vendor list. updateFocusLinks walks
            // the buttons in this same order when it chains up and left focus.
            buttonLayoutBottom.addView(btnVendorListLinkTV, paramsForLastBtn)
        } else {
            buttonLayoutBottom.visibility = View.GONE
            linearLayoutButtonRight.visibility = View.VISIBLE
        }
        // applyTextStyle hides any of these views whose text is empty, which affects the
        // visible-item scans in onViewCreated.
        applyTextStyle(tvBannerTitle, bannerProperty?.titleTextProperty)
        applyTextStyle(tvBannerDesc, bannerProperty?.descriptionTextProperty)
        applyTextStyle(iabTitle, bannerProperty?.iabTitleTextProperty)
        applyTextStyle(iabDesc, bannerProperty?.iabDescriptionTextProperty)
        bannerProperty?.let { bannerProperty ->
            val descriptionPosition = bannerProperty.additionalDescriptionPosition
            val descriptionTextProperty = bannerProperty.additionalDescriptionTextProperty

            // The additional description is shown only when its text is non-empty and show equals
            // "true" ignoring case. Otherwise all three slots keep their layout visibility.
            if (descriptionTextProperty != null && !OTStringUtils.isNullOrEmpty(
                    descriptionTextProperty.text
                ) && "true".equals(descriptionTextProperty.show, ignoreCase = true)
            ) {
                // The when match is case-sensitive. Only "AfterTitle" and "AfterDPD" pick those
                // slots, so "aftertitle" or null falls to the slot after the description.
                var descriptionTextView: TextView?
                descriptionTextView = when (descriptionPosition) {
                    "AfterTitle" -> bannerDescriptionTextAfterTitle
                    "AfterDPD" -> bannerDescriptionTextAfterDPD
                    else -> bannerDescriptionTextAfterDesc
                }

                descriptionTextView?.let {
                    it.visibility = View.VISIBLE
                    it.setTextColor(Color.parseColor(descriptionTextProperty.textColor))
                    hostActivity?.run {
                        OTDisplayHelper.setHtmlText(
                            this,
                            it,
                            descriptionTextProperty.text
                        )
                    }
                }
            }
            bannerProperty.run {
                loadBannerLogo(this)
                // The banner and the bottom row share one background color, so the bottom row
                // blends with the banner.
                bannerBGLayout.setBackgroundColor(Color.parseColor(backgroundColor))
                buttonLayoutBottom.setBackgroundColor(Color.parseColor(backgroundColor))
                ButtonHelper.applyButtonStyle(acceptAllButtonProperty, btnAcceptTV)
                ButtonHelper.applyButtonStyle(rejectAllButtonProperty, btnRejectTV)
                ButtonHelper.applyButtonStyle(showPreferencesButtonProperty, btnManagePrefTV)
                vendorListLinkButtonProperty?.let { ButtonHelper.applyButtonStyle(it, btnVendorListLinkTV) }
                // The close icon is first drawn unselected, using the accept button's property and
                // the description text color. onFocusChange reuses the same property later.
                applyCloseButtonStyle(false, acceptAllButtonProperty)
                // The parent is shown if any of three things holds: the text button is visible,
                // link style is requested, or the icon is visible.
                if (closeButtonProperty.closeTextButtonProperty?.visibility() == View.VISIBLE ||
                    closeButtonProperty.showAsLink ||
                    closeButtonProperty.closeIconProperty.visibility == View.VISIBLE
                ) {
                    closeLayout.visibility = View.VISIBLE
                } else {
                    // Just hide the parent layout to hide all child items
                    closeLayout.visibility = View.GONE
                }
                // The icon label serves both as the visible caption and as the content
                // description, and the caption follows the icon's visibility.
                closeIconText.text = closeButtonProperty.closeIconProperty.label()
                bannerClose.visibility = closeButtonProperty.closeIconProperty.visibility
                closeIconText.visibility = closeButtonProperty.closeIconProperty.visibility
                bannerClose.contentDescription = closeButtonProperty.closeIconProperty.label()

                // The text close button is shown only when its text is non-empty. showAsLink
                // switches to link styling with the banner background color instead of the button
                // style.
                if (!OTStringUtils.isNullOrEmpty(closeButtonProperty.closeTextButtonProperty.text())) {
                    btnCloseText.text = closeButtonProperty.closeTextButtonProperty.text()
                    btnCloseText.visibility = View.VISIBLE
                    if (!closeButtonProperty.showAsLink) {
                        ButtonHelper.applyButtonStyle(closeButtonProperty.closeTextButtonProperty, btnCloseText)
                    } else {
                        ButtonHelper.applyLinkButtonStyle(
                            btnCloseText,
                            closeButtonProperty.closeTextButtonProperty.textColor(),
                            backgroundColor
                        )
                    }
                }
                setupQrCode(this)

                // Index 0 focuses the first visible of accept, reject, manage preferences, close
                // icon and close text. Any other index goes to focusInitialButton.
                if (focusedButtonIndex == 0) {
                    focusDefaultButton(closeButtonProperty)
                } else {
                    focusInitialButton()
                }
            }
        }

        // Posted because measuredHeight and height are 0 before the first layout pass, and
        // updateFocusLinks compares them. The fragment is passed in because the function lives in
        // the companion object.
        nestedScrollView.post { updateFocusLinks(this) }
        // With an enabled accessibility manager, the same initial focus is requested again, both
        // titles are marked as headings, and the visible title becomes focusable.
        if (hostActivity != null && accessibilityHelper != null &&
            AccessibilityHelper.getEnabledAccessibilityManager(hostActivity!!) != null
        ) {
            if (focusedButtonIndex == 0) {
                bannerProperty?.closeButtonProperty?.let { focusDefaultButton(it) }
            } else {
                focusInitialButton()
            }
            ViewCompat.setAccessibilityHeading(iabTitle, true)
            ViewCompat.setAccessibilityHeading(tvBannerTitle, true)
            if (tvBannerTitle.visibility == View.VISIBLE) {
                // Lets focus, and so accessibility focus, land on the title. updateFocusLinks
                // points the close controls' left moves at it.
                tvBannerTitle.isFocusableInTouchMode = true
                tvBannerTitle.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }
        btnManagePrefTV.accessibilityDelegate = ManagePrefAccessibilityDelegate(this)
        btnAcceptTV.accessibilityDelegate = AcceptAccessibilityDelegate(this)
        btnRejectTV.accessibilityDelegate = RejectAccessibilityDelegate(this)
        btnVendorListLinkTV.accessibilityDelegate = VendorListAccessibilityDelegate(this)
        btnCloseText.accessibilityDelegate = CloseTextAccessibilityDelegate(this)
        bannerClose.accessibilityDelegate = BannerCloseAccessibilityDelegate(this)
    }

    /**
     * Used when focus leaves the bottom row. When the content does not scroll, the description has
     * no "href", and no accessibility manager is enabled, focus goes to the close icon first and
     * then the text close. If neither is visible, no request is made. In all other cases it
     * behaves like the side-layout branch of the moving-focus redirector.
     */
    private fun focusBannerContent() {
        // The != true comparison treats a null description text as having no links.
        if (!isScrollable && bannerProperty?.descriptionTextProperty?.text?.contains(
                "href"
            ) != true && (accessibilityHelper?.run {
                AccessibilityHelper.getEnabledAccessibilityManager(
                    hostActivity!!
                )
            } == null)
        ) {
            when {
                bannerClose.visibility == View.VISIBLE -> bannerClose.requestFocus()
                btnCloseText.visibility == View.VISIBLE -> btnCloseText.requestFocus()
            }
            return
        }

        if (focusScrollViewOnReturn) {
            focusScrollViewOnReturn = false
            nestedScrollView.requestFocus()
        } else {
            nestedScrollView.post {
                firstFocusedDetailViewItem.requestFocus()
                firstFocusedDetailViewItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    /**
     * The QR code shows only when the policy link's QR flag is enabled, its URL is non-empty, and
     * MobileDataUtils allows QR codes for "OT_BANNER". Any exception is logged, and the views keep
     * whatever state they reached before it was thrown.
     */
    private fun setupQrCode(bannerProperty: BannerProperty) {
        try {
            val qrCodeProperty = bannerProperty.policyLinkProperty()
            val qrCodeUrl = qrCodeProperty.url()
            val showQrCode = LinkUtils.isEnabled(qrCodeProperty.qrCodeFlag()) &&
                !OTStringUtils.isNullOrEmpty(qrCodeUrl) &&
                MobileDataUtils.isQrCodeEnabled(activity, "OT_BANNER")
            qrCodeLyt.visibility = if (showQrCode) View.VISIBLE else View.GONE
            if (showQrCode) {
                if (hostActivity != null && accessibilityHelper != null &&
                    AccessibilityHelper.getEnabledAccessibilityManager(hostActivity!!) != null
                ) {
                    // With an accessibility manager enabled, the QR layout becomes a focus stop of
                    // its own. The right redirector and updateFocusLinks can then send focus to
                    // it.
                    qrCodeLyt.isFocusable = true
                    qrCodeLyt.isFocusableInTouchMode = true
                    qrCodeLyt.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES
                }
                // Made visible whenever the QR code shows, in both layouts.
                linearLayoutButtonRight.visibility = View.VISIBLE
                activity?.let { context ->
                    val qrCodeBackgroundColor = bannerProperty.qrCodeBackgroundColor()
                    val descriptionTextColor = bannerProperty.descriptionTextProperty.textColor
                    OTQRCodeUtils.setQrCodeImage(
                        qrCodeUrl,
                        context,
                        qrCodeBackgroundColor,
                        descriptionTextColor,
                        qrCode
                    )
                }
                // The label is replaced only by a non-empty text. Otherwise qrCodeText keeps the
                // text from the layout.
                qrCodeProperty.labelProperty().text?.let {
                    val linkTapToText = it.takeUnless { link -> OTStringUtils.isNullOrEmpty(link) }
                    linkTapToText?.let { text -> qrCodeText.text = text }
                }
                // The QR label uses the description text color, and an empty color string leaves
                // it unchanged.
                bannerProperty.descriptionTextProperty.textColor?.let {
                    val colorString = it.takeUnless { hex -> OTStringUtils.isNullOrEmpty(hex) }
                    colorString?.let { text -> qrCodeText.setTextColor(Color.parseColor(text)) }
                }
                // The aria label's "<X>" placeholder is replaced, ignoring case, with the label
                // text. For example, "Scan <X>" with label "Policy" becomes "Scan Policy" as the
                // QR layout's content description.
                qrCodeText.text?.toString()?.let { linkTapToTextString ->
                    val defaultQrCodeTitle = bannerProperty.qrCodeAriaLabel()
                    qrCodeLyt.contentDescription =
                        defaultQrCodeTitle.replace("<X>", linkTapToTextString, true)
                }
            }
        } catch (e: Exception) {
            OTLogger.error("TV_BANNER", "setQRCodeIfConfigured() : $e")
        }
    }

    /**
     * Only TextViews are remembered. Focusing the scroll view itself leaves the previous item in
     * place.
     */
    private fun onDetailItemFocused(view: View, hasFocus: Boolean) {
        if (hasFocus && view is TextView) {
            firstFocusedDetailViewItem = view
        }
    }

    /**
     * Walks the list from last to first, making each view focusable. It replaces any existing
     * focus listener on these views with onDetailItemFocused, so the last focused text is tracked
     * from then on.
     */
    private fun setViewsFocusable(focusableViews: ArrayList<View>) {
        var i = focusableViews.size
        while (i > 0) {
            val view = focusableViews[i - 1]
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.onFocusChangeListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
                onDetailItemFocused(v, hasFocus)
            }
            i--
        }
    }

    /**
     * Values 1 to 4 match the numbers stored by onFocusChange. 0 re-runs the default choice, and
     * any other value leaves focus unchanged.
     */
    private fun forwardFocusTo(lastFocusedButton: Int) {
        when (lastFocusedButton) {
            0 -> {
                bannerProperty?.closeButtonProperty?.let { focusDefaultButton(it) }
            }

            1 -> {
                btnAcceptTV.requestFocus()
            }

            2 -> {
                btnRejectTV.requestFocus()
            }

            3 -> {
                btnManagePrefTV.requestFocus()
            }

            4 -> {
                btnVendorListLinkTV.requestFocus()
            }
        }
    }

    /**
     * Picks the first visible TextView whose parent is also visible as firstFocusedDetailViewItem.
     * The scroll view at index 0 is skipped because it is not a TextView. If nothing qualifies,
     * the field keeps its earlier value.
     */
    private fun focusFirstVisibleItem() {
        for ((index, view) in focusableViews.withIndex()) {
            if (view.visibility == View.VISIBLE) {
                OTLogger.d(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentChecking the first visible item $index"
                )
                OTLogger.d(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentChecking the first visible item ${view::class.java.name}"
                )
                if (view is TextView) {
                    if (setFirstVisibleView(view)) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Scans from the end for the last visible item whose parent is visible and sets its down and
     * forward moves. A RecyclerView stops the scan without any change.
     */
    private fun lockFocusToLastVisible() {
        for (index in focusableViews.size downTo 1) {
            val currentView = focusableViews[index - 1]
            if (currentView.visibility == View.VISIBLE) {
                OTLogger.d(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentLocking the Focus to the last visible item $index"
                )
                OTLogger.d(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentLocking the Focus to the last visible item ${currentView::class.java.name}"
                )
                if (currentView is RecyclerView) {
                    return
                }
                if (setLastVisibleFocus(currentView)) {
                    return
                }
            }
        }
    }

    /**
     * Returns false for an item whose parent group is hidden, so the scan continues to the
     * previous item. In the bottom layout, down from the last item goes through the redirector
     * back to the last button. In the side layout, down stays on the item.
     */
    private fun setLastVisibleFocus(currentLayout: View): Boolean {
        if ((currentLayout.parent is ViewGroup && (currentLayout.parent as ViewGroup).visibility != View.VISIBLE)) {
            return false
        } else {
            OTLogger.d(
                "pcTvDownFocusLockedView",
                "OTBannerTVFragmentLocked the Focus to the last visible item confirmed , view : ${currentLayout::class.java.name}"
            )
            if (isBottomLayout) {
                currentLayout.nextFocusDownId = R.id.tv_down_button_redirector
                currentLayout.nextFocusForwardId = R.id.tv_down_button_redirector
            } else {
                currentLayout.nextFocusDownId = currentLayout.id
                currentLayout.nextFocusForwardId = currentLayout.id
            }
            return true
        }
    }

    /**
     * Rejects a view whose parent group is hidden. A visible TextView inside a hidden container is
     * not actually on screen.
     */
    private fun setFirstVisibleView(currentTextView: TextView): Boolean {
        if ((currentTextView.parent is ViewGroup && (currentTextView.parent as ViewGroup).visibility != View.VISIBLE)) {
            return false
        } else {
            OTLogger.d(
                "pcTvDownFocusLockedView",
                "OTBannerTVFragmentFirst visible view , view : ${currentTextView::class.java.name}"
            )
            firstFocusedDetailViewItem = currentTextView
            return true
        }
    }

    /**
     * Index 1 focuses manage preferences and arms focusScrollViewOnReturn. Index 2 focuses the
     * vendor list link. Any other value requests nothing.
     */
    private fun focusInitialButton() {
        when (focusedButtonIndex) {
            1 -> {
                focusScrollViewOnReturn = true
                btnManagePrefTV.requestFocus()
            }

            2 -> {
                btnVendorListLinkTV.requestFocus()
            }
        }
    }

    /**
     * Picks the first visible control in the order accept, reject, manage preferences, close icon,
     * close text. isCloseFocused records whether a close control was chosen, and it is false when
     * nothing is visible.
     */
    private fun focusDefaultButton(closeButtonProperty: CloseButtonProperty) {
        if (bannerProperty?.acceptAllButtonProperty?.visibility() == View.VISIBLE) {
            btnAcceptTV.requestFocus()
        } else if (bannerProperty?.rejectAllButtonProperty?.visibility() == View.VISIBLE) {
            btnRejectTV.requestFocus()
        } else if (bannerProperty?.showPreferencesButtonProperty?.visibility() == View.VISIBLE) {
            btnManagePrefTV.requestFocus()
        } else if (closeButtonProperty.closeIconVisibility == View.VISIBLE) {
            isCloseFocused = true
            bannerClose.requestFocus()
        } else if (closeButtonProperty.closeTextButtonProperty.visibility() == View.VISIBLE) {
            isCloseFocused = true
            btnCloseText.requestFocus()
        } else {
            isCloseFocused = false
        }
    }

    /**
     * A null property leaves the view untouched, and empty text hides it. A color string that
     * cannot be parsed falls back to gray through parseOrDefault.
     */
    private fun applyTextStyle(textView: TextView?, propertyTextView: OTTextProperty?) {
        propertyTextView?.let {
            if (!it.text.isNullOrEmpty()) {
                textView?.let { textView -> textView.visibility = View.VISIBLE }
                textView?.run {
                    setTextColor(ColorHelper.parseOrDefault(Color.GRAY, propertyTextView.textColor))
                }
                hostActivity?.run {
                    textView?.let { textView -> OTDisplayHelper.setHtmlText(this, textView, propertyTextView.text) }
                }
            } else {
                textView?.let { textView -> textView.visibility = View.GONE }
            }
        }
    }

    /**
     * Despite its name, backgroundColor holds the description text color. The unselected path
     * always restyles the icon and its caption. The selected path restyles only when both focused
     * colors are non-empty, so a property without focused colors keeps the unselected look while
     * focused.
     */
    private fun applyCloseButtonStyle(isSelected: Boolean, buttonProperty: ButtonProperty) {
        val backgroundColor = bannerProperty?.descriptionTextProperty?.textColor
        if (!isSelected) {
            ButtonHelper.applyCloseIconStyle(
                false,
                buttonProperty,
                bannerClose,
                backgroundColor
            )
            closeIconText.setTextColor(Color.parseColor(backgroundColor))
        } else {
            if (!OTStringUtils.isNullOrEmpty(buttonProperty.focusedBackgroundColor) &&
                !OTStringUtils.isNullOrEmpty(buttonProperty.focusedTextColor)
            ) {
                ButtonHelper.applyCloseIconStyle(
                    true,
                    buttonProperty,
                    bannerClose,
                    backgroundColor
                )
            }
        }
    }

    /**
     * Reading is stopped whenever the fragment pauses, and any exception is logged instead of
     * escaping onPause.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (hostActivity != null && accessibilityHelper != null) {
                AccessibilityHelper.stopReading(
                    hostActivity!!
                )
            }
        } catch (e: Exception) {
            OTLogger.error(
                "OTBannerTVFragment",
                "Error stopping accessibility reading: " + e.message
            )
        }
    }

    /**
     * If this is called before onCreateView, the lateinit access throws
     * UninitializedPropertyAccessException. That exception is caught and logged like any other.
     */
    fun hideProgressBar() {
        try {
            progressBar.visibility = View.GONE
        } catch (e: Exception) {
            OTLogger.error(
                "OTBannerTVFragment",
                "Error hiding progress bar: " + e.message
            )
        }
    }

    /**
     * Runs after onCreateView, so the visibilities from applyButtonLayout are in place. The last
     * item is locked before the first is chosen, and both scans use the list order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lockFocusToLastVisible()
        focusFirstVisibleItem()

        // Only the default start is announced. With an initial button index, the banner opens on
        // that button without reading the title.
        if (focusedButtonIndex == 0) {
            hostActivity?.let {
                AccessibilityHelper.announce(
                    it,
                    tvBannerTitle.text.toString() + ". " + bannerProperty?.announcementText()
                )
            }
        }
    }

    /**
     * A select press on a button reports to the listener. Only the vendor list link consumes the
     * key; the others return false, so default focus movement also happens.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Each id is checked independently, and only presses that ButtonHelper maps to
        // ACTION_SELECT report anything. The numeric codes are passed to the listener as they are.
        if (view.id == R.id.tv_btn_accept && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            navigationListener?.onNavigate(11)
        }
        if (view.id == R.id.tv_btn_reject && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            navigationListener?.onNavigate(12)
        }
        if (view.id == R.id.tv_btn_manage_pref && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            // Manage preferences uses its own listener call instead of a code.
            navigationListener?.onPreferencesNavigate(true)
        }
        if (view.id == R.id.tv_banner_close && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            navigationListener?.onNavigate(13)
        }
        if (view.id == R.id.tv_btn_close_text && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            navigationListener?.onNavigate(16)
        }
        if (view.id == R.id.tv_btn_vendor_list_link && ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            navigationListener?.onNavigate(15)
            // Only this branch consumes the key. Every other press, selected or not, returns false
            // and still reaches the view's default handling.
            return true
        }

        return false
    }

    /**
     * lastFocusedButton is updated only when a button gains focus. The focus style is applied on
     * both gain and loss, so leaving a button restores its normal look.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.tv_btn_accept) {
            if (hasFocus) {
                lastFocusedButton = 1
            }

            ButtonHelper.applyButtonFocusStyle(hasFocus, btnAcceptTV, bannerProperty?.acceptAllButtonProperty)
        }

        if (v.id == R.id.tv_btn_reject) {
            if (hasFocus) {
                lastFocusedButton = 2
            }

            ButtonHelper.applyButtonFocusStyle(hasFocus, btnRejectTV, bannerProperty?.rejectAllButtonProperty)
        }

        if (v.id == R.id.tv_btn_manage_pref) {
            if (hasFocus) {
                lastFocusedButton = 3
            }

            ButtonHelper.applyButtonFocusStyle(hasFocus, btnManagePrefTV, bannerProperty?.showPreferencesButtonProperty)
        }

        if (v.id == R.id.tv_btn_vendor_list_link) {
            if (hasFocus) {
                lastFocusedButton = 4
            }

            ButtonHelper.applyButtonFocusStyle(
                hasFocus,
                btnVendorListLinkTV,
                bannerProperty?.vendorListLinkButtonProperty
            )
        }

        if (v.id == R.id.tv_btn_close_text) {
            bannerProperty?.closeButtonProperty?.closeTextButtonProperty?.let {
                // linkStyle is parsed as a boolean, so only "true" in any case selects the link
                // focus style, and null counts as false.
                if (!java.lang.Boolean.parseBoolean(it.linkStyle)) {
                    ButtonHelper.applyButtonFocusStyle(hasFocus, btnCloseText, it)
                } else {
                    ButtonHelper.applyLinkButtonFocusStyle(
                        hasFocus,
                        btnCloseText,
                        it, bannerProperty?.closeButtonProperty?.closeTextColor, bannerProperty?.backgroundColor
                    )
                }
            }
        }

        if (v.id == R.id.tv_banner_close) {
            // The close icon follows the accept button's property, matching the unselected styling
            // from applyButtonLayout.
            bannerProperty?.acceptAllButtonProperty?.let {
                applyCloseButtonStyle(
                    hasFocus, it
                )
            }
        }
    }

    companion object {
        /**
         * Sums the measured heights of the title and the six detail texts and scales the sum by
         * fontScale. Content counts as scrollable when the result exceeds the scroll view's
         * height. For example, 300 + 60 with the others at 0, at fontScale 1.3, gives 468, which
         * is more than a 400 px view. A view that was never measured reports 0.
         */
        private fun updateFocusLinks(bannerFragment: OTBannerTVFragment) {
            val fontScale = bannerFragment.resources.configuration.fontScale

            val totalLayoutHeight = listOf(
                bannerFragment.tvBannerDesc.measuredHeight,
                bannerFragment.tvBannerTitle.measuredHeight,
                bannerFragment.iabDesc.measuredHeight,
                bannerFragment.iabTitle.measuredHeight,
                bannerFragment.bannerDescriptionTextAfterDesc.measuredHeight,
                bannerFragment.bannerDescriptionTextAfterDPD.measuredHeight,
                bannerFragment.bannerDescriptionTextAfterTitle.measuredHeight
            ).sum() * fontScale

            bannerFragment.isScrollable =
                totalLayoutHeight > bannerFragment.nestedScrollView.height

            // All link rewiring is skipped when hostActivity is null. The focusability block at
            // the end still runs.
            bannerFragment.hostActivity?.let { hostActivity ->

                val isStyledContent = bannerFragment.bannerProperty?.descriptionTextProperty?.text?.contains(
                    "href"
                ) ?: false

                val isTalkBackEnabled = bannerFragment.accessibilityHelper?.let {
                    AccessibilityHelper.getEnabledAccessibilityManager(hostActivity)
                } != null

                // True if the content scrolls, has links, or an accessibility manager is enabled.
                // In each case the user must be able to move focus into the content.
                val indicateScrollability =
                    bannerFragment.isScrollable || isStyledContent || isTalkBackEnabled

                // Without an accessibility manager, left from the close controls enters the
                // content only when there is something to scroll or a link to reach. Otherwise, in
                // the next block, left stays on the control.
                if (isTalkBackEnabled.not() && (bannerFragment.isScrollable || isStyledContent)) {
                    bannerFragment.btnCloseText.nextFocusLeftId = R.id.tv_moving_focus_from_button
                    bannerFragment.bannerClose.nextFocusLeftId = R.id.tv_moving_focus_from_button
                }

                if (isTalkBackEnabled.not() && !bannerFragment.isScrollable && !isStyledContent) {
                    bannerFragment.btnCloseText.nextFocusLeftId = bannerFragment.btnCloseText.id
                    bannerFragment.bannerClose.nextFocusLeftId = bannerFragment.bannerClose.id
                }

                // With an accessibility manager enabled, left from the close controls goes to the
                // title, and up stays on the control.
                if (isTalkBackEnabled) {
                    bannerFragment.btnCloseText.nextFocusLeftId = R.id.tv_banner_title
                    bannerFragment.bannerClose.nextFocusLeftId = R.id.tv_banner_title
                    bannerFragment.btnCloseText.nextFocusUpId = bannerFragment.btnCloseText.id
                    bannerFragment.bannerClose.nextFocusUpId = bannerFragment.bannerClose.id
                }

                // The QR layout's right edge is a dead end. Left enters the content only when
                // indicateScrollability holds.
                if (isTalkBackEnabled && bannerFragment.isQrCodeVisible) {
                    if (indicateScrollability) {
                        bannerFragment.qrCodeLyt.nextFocusLeftId = R.id.tv_moving_focus_from_button
                    }
                    bannerFragment.qrCodeLyt.nextFocusRightId = bannerFragment.qrCodeLyt.id
                }

                if (isTalkBackEnabled && indicateScrollability) {
                    bannerFragment.tvBannerTitle.nextFocusForwardId = R.id.tv_moving_focus_from_button
                    bannerFragment.tvBannerTitle.nextFocusDownId = R.id.tv_moving_focus_from_button
                }

                // In the bottom row, up from every visible button enters the content. Down and
                // forward stay put. The first visible button, walking from accept, keeps left on
                // itself.
                if (bannerFragment.isBottomLayout) {
                    var hasVisibleLeftLink = chainFocusUp(
                        bannerFragment.btnAcceptTV,
                        false
                    )
                    hasVisibleLeftLink = chainFocusUp(
                        bannerFragment.btnRejectTV,
                        hasVisibleLeftLink
                    )
                    hasVisibleLeftLink = chainFocusUp(
                        bannerFragment.btnManagePrefTV,
                        hasVisibleLeftLink
                    )
                    chainFocusUp(
                        bannerFragment.btnVendorListLinkTV,
                        hasVisibleLeftLink
                    )
                    // Walked in reverse row order, so the rightmost visible button keeps right on
                    // itself while the others keep right from their row neighbors.
                    val viewList = arrayOf(
                        bannerFragment.btnVendorListLinkTV,
                        bannerFragment.btnManagePrefTV,
                        bannerFragment.btnRejectTV,
                        bannerFragment.btnAcceptTV
                    )
                    for (viewItem in viewList) {
                        if (viewItem.visibility == View.VISIBLE) {
                            viewItem.nextFocusRightId = viewItem.id
                            break
                        }
                    }
                    // Close controls send down into the content when it needs focus and no QR code
                    // shows. Otherwise the next branches send down to the last button.
                    if (indicateScrollability && !bannerFragment.isQrCodeVisible) {
                        bannerFragment.closeIconText.nextFocusDownId = R.id.tv_moving_focus_from_button
                        bannerFragment.btnCloseText.nextFocusDownId = R.id.tv_moving_focus_from_button
                        bannerFragment.bannerClose.nextFocusDownId = R.id.tv_moving_focus_from_button
                        bannerFragment.btnCloseText.nextFocusForwardId = R.id.tv_moving_focus_from_button
                        bannerFragment.bannerClose.nextFocusForwardId = R.id.tv_moving_focus_from_button
                        bannerFragment.closeIconText.nextFocusForwardId = R.id.tv_moving_focus_from_button
                    } else if (AccessibilityHelper.getEnabledAccessibilityManager(hostActivity) == null) {
                        bannerFragment.btnCloseText.nextFocusDownId = R.id.tv_down_button_redirector
                        bannerFragment.bannerClose.nextFocusDownId = R.id.tv_down_button_redirector
                        bannerFragment.btnCloseText.nextFocusForwardId = R.id.tv_down_button_redirector
                        bannerFragment.bannerClose.nextFocusForwardId = R.id.tv_down_button_redirector
                    } else if (isTalkBackEnabled && !bannerFragment.isQrCodeVisible) {
                        bannerFragment.closeIconText.nextFocusDownId = R.id.tv_down_button_redirector
                        bannerFragment.btnCloseText.nextFocusDownId = R.id.tv_down_button_redirector
                        bannerFragment.bannerClose.nextFocusDownId = R.id.tv_down_button_redirector
                        bannerFragment.btnCloseText.nextFocusForwardId = R.id.tv_down_button_redirector
                        bannerFragment.bannerClose.nextFocusForwardId = R.id.tv_down_button_redirector
                        bannerFragment.closeIconText.nextFocusForwardId = R.id.tv_down_button_redirector
                    }

                    // With an accessibility manager enabled, down from the QR layout goes back to
                    // the last focused button.
                    if (isTalkBackEnabled && bannerFragment.isQrCodeVisible) {
                        bannerFragment.qrCodeLyt.nextFocusDownId = R.id.tv_down_button_redirector
                    }
                } else {
                    // The chain starts with accept as the previous button. If no button is
                    // visible, lastVisibleButton is accept and receives the dead-end moves below.
                    var lastVisibleButton = chainFocusLeft(
                        bannerFragment.btnAcceptTV, bannerFragment.btnAcceptTV, indicateScrollability
                    )
                    lastVisibleButton = chainFocusLeft(
                        bannerFragment.btnRejectTV, lastVisibleButton, indicateScrollability
                    )
                    lastVisibleButton = chainFocusLeft(
                        bannerFragment.btnManagePrefTV,
                        lastVisibleButton,
                        indicateScrollability
                    )
                    lastVisibleButton = chainFocusLeft(
                        bannerFragment.btnVendorListLinkTV,
                        lastVisibleButton,
                        indicateScrollability
                    )
                    // The last visible side button gets down and forward locked on itself, unless
                    // the QR code shows with an accessibility manager enabled. In that case the QR
                    // layout's down is locked instead, and the button's down ids stay as they
                    // were.
                    if (bannerFragment.isQrCodeVisible) {
                        if (AccessibilityHelper.getEnabledAccessibilityManager(hostActivity) != null) {
                            bannerFragment.qrCodeLyt.nextFocusDownId = bannerFragment.qrCodeLyt.id
                        } else {
                            lastVisibleButton.nextFocusForwardId = lastVisibleButton.id
                            lastVisibleButton.nextFocusDownId = lastVisibleButton.id
                        }
                    } else {
                        lastVisibleButton.nextFocusForwardId = lastVisibleButton.id
                        lastVisibleButton.nextFocusDownId = lastVisibleButton.id
                    }
                }
            }

            // True when the close icon is visible. Otherwise it follows the close text button's
            // visibility, or, if there is no text button, its linkStyle parsed as a boolean. With
            // no close properties it is false. This overwrites whatever focusDefaultButton stored
            // in isCloseFocused.
            val focusOnCloseButtons =
                bannerFragment.bannerProperty?.closeButtonProperty?.let { closeProperties ->
                    if (closeProperties.closeIconVisibility == View.VISIBLE) {
                        return@let true
                    }
                    val closePropertiesLink = closeProperties.closeTextButtonProperty
                    // For example, a text button that is not visible but has linkStyle "true"
                    // still gives true.
                    return@let closePropertiesLink?.let { if (it.visibility() == View.VISIBLE) true else null }
                            ?: java.lang.Boolean.parseBoolean(closePropertiesLink?.linkStyle)
                } ?: false
            // This overwrites the value from focusDefaultButton with one based on the properties
            // rather than on which view took focus.
            bannerFragment.isCloseFocused = focusOnCloseButtons

            // Repeats the "href" test outside the hostActivity block, so it is available even when
            // hostActivity is null.
            val areLinksPresent = bannerFragment.bannerProperty?.descriptionTextProperty?.text?.contains(
                "href"
            ) ?: false
            val isTalkBackActive =
                bannerFragment.hostActivity?.let { activity ->
                    bannerFragment.accessibilityHelper?.let {
                        AccessibilityHelper.getEnabledAccessibilityManager(activity)
                    }
                } != null

            // When no close control is marked, the content does not scroll and has no links, the
            // scroll view is removed from focus, so the D-pad cannot enter the content. When the
            // content scrolls, has links or an accessibility manager is enabled, the scroll view
            // and every content item become focusable. If neither case applies, the layout's
            // focusability is left as it is.
            if (!focusOnCloseButtons && !bannerFragment.isScrollable &&
                !areLinksPresent
            ) {
                OTLogger.d(
                    "OTTVBanner",
                    "Banner content is not scrollable, setting focus to button layout $focusOnCloseButtons"
                )
                bannerFragment.nestedScrollView.isFocusable = false
                bannerFragment.nestedScrollView.isFocusableInTouchMode = false
            } else if (bannerFragment.isScrollable || areLinksPresent ||
                isTalkBackActive
            ) {
                bannerFragment.nestedScrollView.isFocusable = true
                bannerFragment.nestedScrollView.isFocusableInTouchMode = true
                // Makes each content item focusable and attaches onDetailItemFocused, so returns
                // into the content reach the last text the user focused.
                bannerFragment.setViewsFocusable(bannerFragment.focusableViews)
            }
        }

        /**
         * Returns whether any visible button has been seen so far, and the caller threads this
         * result through the row. For example, with accept hidden and reject and manage visible,
         * reject keeps left on itself and returns true, so manage's left is left unchanged.
         */
        private fun chainFocusUp(button: Button, hasVisibleLeftLink: Boolean): Boolean {
            var seenVisibleButton = hasVisibleLeftLink
            if (button.visibility == View.VISIBLE) {
                button.nextFocusUpId = R.id.tv_moving_focus_from_button
                button.nextFocusDownId = button.id
                button.nextFocusForwardId = button.id

                if (seenVisibleButton.not()) {
                    button.nextFocusLeftId = button.id
                    seenVisibleButton = true
                }
            }
            return seenVisibleButton
        }

        /**
         * Returns the last visible button seen so far. For example, with accept visible and reject
         * hidden, accept is passed on past reject. Every visible button keeps right on itself, and
         * left either enters the content or stays put, depending on indicateScrollability.
         */
        private fun chainFocusLeft(
            button: Button,
            previousVisibleButton: Button,
            indicateScrollability: Boolean
        ): Button {
            var lastVisibleButton = previousVisibleButton
            if (button.visibility == View.VISIBLE) {
                button.nextFocusLeftId = if (indicateScrollability) R.id.tv_moving_focus_from_button else button.id
                button.nextFocusRightId = button.id
                lastVisibleButton = button
            }
            return lastVisibleButton
        }
    }
}
