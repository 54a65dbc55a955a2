/*
 * Shows the detail panel for one consent group as a right-docked bottom sheet on a TV, built from
 * a group JSON object and PcData styling, and lets a remote control change that group's consent
 * and legitimate interest (LI) status. Callers pass the sdk, PcData, group JSON and action
 * listener through setters before the view is created. onCreateView binds the views, runs bindData
 * and installs accessibility delegates; onStart sizes the window and onResume re-reads the stored
 * statuses into the check boxes. Key presses reach either the dialog's key listener or per-view
 * listeners. Toggles write straight to the sdk through updateConsent or onLegIntToggled, while
 * changeMode records which kinds of change happened. Closing reads the stored values back and
 * reports them with changeMode to the action listener before dismissing.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Helper.OTConsentHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTStringUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.UI.Helper.OTDisplayHelper
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.PurposeDataMapper
import com.lansano.otpublishers.headless.cmp.ui.ColorHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubgroupAdapter
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects

/**
 * Acts as the listener for its own subgroup adapter and as the key and focus listener for several
 * of its views. All state sits in nullable fields filled by the setters and by bindViews. Most
 * methods dereference those fields with !!, so the setters and view binding must run before any
 * key, focus or lifecycle callback arrives.
 */
class TvPcDetailFragment : BottomSheetDialogFragment(), SubgroupAdapter.SubgroupListener, android.view.View.OnKeyListener, android.view.View.OnFocusChangeListener {
    /**
     * Must be set before the view is created, because bindData, onResume, saveAndDismiss and every
     * toggle path dereference sdk with !!.
     */
    fun setSdk(otPublishersHeadlessSDK: OTPublishersHeadlessSDK) {
        sdk = otPublishersHeadlessSDK
    }

    /**
     * bindData, onStart and onFocusChange all read colours from this object's uiConfig with !!, so
     * it must be set before the dialog is shown.
     */
    fun setPcData(pcData: PcData) {
        this.pcData = pcData
    }

    /**
     * saveAndDismiss calls this listener with !!, so it must be set before the user can close the
     * panel.
     */
    fun setActionListener(actionListener: SubgroupAdapter.SubgroupActionListener) {
        this.actionListener = actionListener
    }

    /**
     * On the first call this only stores the JSON, and the data is bound later in onCreateView. On
     * any later call it rebinds at once, which needs the views that bindViews has already found.
     */
    fun setGroupDetails(groupDetails: JSONObject) {
        val hadGroupData = groupData != null
        groupData = groupDetails
        if (hadGroupData) {
            bindData()
        }
    }

    private var sdk: OTPublishersHeadlessSDK? = null
    private var pcData: PcData? = null
    private var groupData: JSONObject? = null
    /**
     * Derived from groupData on each bindData run. Its flags decide which rows, links and notes
     * are visible.
     */
    private var purposeData: PurposeData? = null
    // True: consent and legitimate interest check boxes; false: opt-in / opt-out check boxes
    private var isCheckBoxMode: Boolean = true
    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var headerText: TextView? = null
    private var subgroupList: RecyclerView? = null
    private var actionListener: SubgroupAdapter.SubgroupActionListener? = null
    private var subgroupAdapter: SubgroupAdapter? = null
    private var optInCheckBox: CheckBox? = null
    private var optOutCheckBox: CheckBox? = null
    private var consentRow: LinearLayout? = null
    private var legIntRow: LinearLayout? = null
    private var headerLayout: LinearLayout? = null
    /**
     * The uiConfig background colour after ButtonHelper.normalizeColor, recomputed in bindData and
     * used to fill the header layout.
     */
    private var headerBgColor: String? = null
    /**
     * A colour with alpha 00, so unfocused consent and LI rows draw no fill. applyConsentColors
     * and applyLegIntColors use it as the row background.
     */
    private val transparentColor: String = "#00FFFFFF"
    private var consentDescText: TextView? = null
    private var legIntDescText: TextView? = null
    private var legalText: TextView? = null
    private var iabNoteText: TextView? = null
    private var consentRowCheckBox: CheckBox? = null
    private var legIntRowCheckBox: CheckBox? = null
    private var vendorListRow: LinearLayout? = null
    private var illustrationsRow: LinearLayout? = null
    private var headerLine: View? = null
    private var backButton: ImageButton? = null
    private var vendorCountText: TextView? = null
    private var vendorListButton: Button? = null
    private var illustrationsButton: Button? = null
    private var sdkListButton: Button? = null
    private var sdkListRow: LinearLayout? = null
    private var appContext: Context? = null
    /**
     * Set only through markDataLoaded. Once true, bindData stops building a new SubgroupAdapter
     * and hides the subgroup header line.
     */
    private var dataLoaded: Boolean = false
    /**
     * Reported to the action listener on close. It starts at 0. A consent toggle in the check-box
     * layout sets 1, or 3 if it is already above 1. An LI toggle sets 2 from 0 or 2, and 3
     * otherwise. So consent then LI gives 0→1→3, LI then consent gives 0→2→3, and any opt-in or
     * opt-out selection sets 1 outright.
     */
    private var changeMode: Int = 0

    /**
     * Runs when the dialog is shown. It is wired from onCreateDialog and casts to
     * BottomSheetDialog, which the BottomSheetDialogFragment base creates.
     */
    fun onDialogShow(dialog: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        if (MobileDataUtils.isFeatureEnabled(getActivity(), "OT_PConCreateDialog")) {
            OTDisplayHelper.configureBottomSheet(requireActivity(), bottomSheetDialog)
        }
        // Because the sheet cannot be cancelled, back presses and outside touches never dismiss it
        // silently. Back is handled in onDialogKey, which saves before dismissing.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        // The title is set only when group JSON is present. A missing groupName key gives an empty
        // title through optString.
        groupData?.let { data ->
            bottomSheetDialog.setTitle(data.optString("groupName"))
        }
    }

    /**
     * Click listener of the back button, attached in bindViews. A click follows the same
     * save-and-report path as the back key.
     */
    fun onCloseClick(view: View) {
        saveAndDismiss()
    }

    /**
     * Overrides the listener callback with an empty body, so consent saves reported through this
     * interface cause no change in this panel.
     */
    override fun onConsentSaved(changeMode: Int, consentEnabled: Boolean, legIntEnabled: Boolean) {}

    fun onConsentRowKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // The select action is the one every control in this class reacts to. The event is
        // consumed here so nothing else handles the same press.
        if (ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            toggleConsentSelection()
            return true
        }
        return false
    }

    /**
     * Key listener of the LI row, mirroring onConsentRowKey. Only a select press toggles and is
     * consumed; every other key returns false, so focus navigation still works.
     */
    fun onLegIntRowKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (ButtonHelper.mapKeyEvent(keyCode, event) == ButtonHelper.ACTION_SELECT) {
            toggleLegIntSelection()
            return true
        }
        return false
    }

    /**
     * Change listener of the legitimate interest check box. CompoundButton fires it on any real
     * state change, including programmatic setChecked, so updateLegIntUi takes it off while it
     * shows the stored value.
     */
    fun onLegIntToggled(button: CompoundButton, isChecked: Boolean) {
        // The group id is read fresh on each toggle, and the new LI value goes to the sdk before
        // any parent or child cascade runs.
        val groupId = groupData!!.optString("groupId")
        sdk!!.updatePurposeLegitInterest(groupId, isChecked)
        OTLogger.log(
            "OneTrust", android.util.Log.ERROR,
            "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
        )
        // This propagates a toggle up or down one level. A top-level group with children copies
        // the value to every child. A child, having a parent but no children, writes the same
        // value to its parent. For example, switching LI off on a child also switches its parent
        // off. A group with neither key updates only itself.
        if (groupData!!.has("children") && OTStringUtils.isNullOrEmpty(
                groupData!!.optString("parent")
            )
        ) {
            updateSubgroupsLegInt(sdk!!, groupData!!, isChecked)
        } else if (!groupData!!.has("children") && !OTStringUtils.isNullOrEmpty(
                groupData!!.optString("parent")
            )
        ) {
            updateParentLegInt(groupData!!.optString("parent"), isChecked)
        }
        // Redraws the subgroup rows so they show the values just written by the cascade.
        subgroupAdapter?.notifyDataSetChanged()
        // Combines with the consent side in toggleConsentSelection. An LI change after a consent
        // change yields 3, and repeated LI changes stay at 2.
        changeMode = if (changeMode == 0 || changeMode == 2) 2 else 3
    }

    /**
     * Opens the group-illustration panel as a child dialog under a fixed tag. When a fragment with
     * that tag is already added, nothing happens, so repeated select presses do not stack panels.
     * Nothing opens when groupData is null.
     */
    fun showDetailsDialog() {
        val fm = getChildFragmentManager()
        val existing = fm.findFragmentByTag("right_docked_dialog")
        // findFragmentByTag can still return a fragment that was removed. The isAdded check lets a
        // new panel open in that case.
        if (existing == null || !existing.isAdded()) {
            val group = groupData
            var detailDialog: TvGroupIllustrationFragment? = null
            if (group != null) {
                detailDialog = TvGroupIllustrationFragment()
                val bundle = Bundle()
                bundle.putString("TVIllustration", "GroupDetails")
                detailDialog.setArguments(bundle)
                val hadGroupDetails = detailDialog.groupDetails != null
                detailDialog.groupDetails = group
                if (hadGroupDetails) {
                    detailDialog.bindData()
                }
            }
            if (detailDialog != null) {
                detailDialog.pcData = pcData
                detailDialog.show(fm, "right_docked_dialog")
            }
        }
    }

    /**
     * Opens the vendor list as a child dialog. It is limited by purpose through a one-entry map
     * from this group's id to its type. Both listeners are cleared, and the list runs in "iab"
     * mode. When sdk is null, no fragment is built and nothing is shown.
     */
    fun showVendorList() {
        val vendorMap = HashMap<String, String>()
        // optString returns an empty string rather than null for a missing key, so whenever
        // groupData is set, both lets run and the map gets exactly one entry.
        groupData?.optString("groupId")?.let { id -> groupData?.optString("type")?.let { type -> vendorMap.put(id, type) } }
        var fragment: DialogFragment? = null
        val headlessSdk = sdk
        if (headlessSdk != null) {
            val vendorFragment = TvVendorListFragment()
            val bundle = Bundle()
            bundle.putString("TV_PC_CONTENT", "OT_VENDOR_LIST")
            vendorFragment.setArguments(bundle)
            vendorFragment.vendorListener = null
            vendorFragment.eventListener = null
            vendorFragment.sdk = headlessSdk
            vendorFragment.vendorUtils = headlessSdk.getOtVendorUtils()
            vendorFragment.filterByPurpose = true
            vendorFragment.purposeMap = vendorMap
            vendorFragment.vendorListMode = "iab"
            fragment = vendorFragment
        }
        fragment?.show(getChildFragmentManager(), "OT_VENDOR_LIST")
    }

    /**
     * Opens the SDK list for this single group as a child dialog. The fragment is built only when
     * sdk is set.
     */
    fun showSdkList() {
        val groupIds = ArrayList<String>()
        groupData?.optString("groupId")?.let { id -> groupIds.add(id) }
        var sdkFragment: TvSdkListFragment? = null
        val headlessSdk = sdk
        if (headlessSdk != null) {
            sdkFragment = TvSdkListFragment()
            val bundle = Bundle()
            bundle.putString("TV_PC_CONTENT", "OT_SDK_LIST")
            sdkFragment.setArguments(bundle)
            sdkFragment.parentListener = null
            sdkFragment.groupIds = groupIds
            sdkFragment.sdk = headlessSdk
            sdkFragment.eventListener = null
        }
        // These are class-level fields on TvSdkListFragment, not per-instance ones. They are
        // assigned even when no fragment is shown, and they replace whatever an earlier caller
        // set. legitInterestEnabled is false when pcData is null.
        TvSdkListFragment.uiProperty = pcData?.uiConfig
        TvSdkListFragment.legitInterestEnabled = pcData != null && pcData!!.legitInterestEnabled
        sdkFragment?.show(getChildFragmentManager(), "OT_SDK_LIST")
    }

    /**
     * Reads the stored local values back from the sdk instead of the check boxes, so the listener
     * gets what was actually written. The report goes out before dismiss.
     */
    private fun saveAndDismiss() {
        // Only a stored status of 1 counts as active. Any other value, such as 0 or -1, is
        // reported as false.
        val consentActive = sdk!!.getPurposeConsentLocal(groupData!!.optString("groupId")) == 1
        val legIntActive = sdk!!.getPurposeLegitInterestLocal(groupData!!.optString("groupId")) == 1
        actionListener!!.onConsentSaved(changeMode, consentActive, legIntActive)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog, for the sheet theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OTTvDetailSheetTheme)
        appContext = getContext()
    }

    /**
     * The base class creates the bottom sheet dialog. This adds the show listener for title and
     * cancel settings, and the dialog-level key listener that handles back and accessibility
     * select presses.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface -> onDialogShow(dialogInterface) }
        dialog.setOnKeyListener({ dialogInterface, keyCode, event -> onDialogKey(dialogInterface, keyCode, event) })
        return dialog
    }

    override fun onCreateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val layoutResId = R.layout.ot_tv_pc_detail
        // The themed inflater clone is used only when shouldUseContextTheme. Both paths run
        // bindViews, bindData, then setupFocusListeners in that order, because the later steps
        // dereference the bound views with !!.
        if (OTStringUtils.shouldUseContextTheme(ctx)) {
            val themedInflater = layoutInflater.cloneInContext(
                ContextThemeWrapper(ctx, R.style.OTTvTheme)
            )
            val view = themedInflater.inflate(layoutResId, parent, false)
            bindViews(view)
            bindData()
            setupFocusListeners(requireContext())
            return view
        }
        val view = layoutInflater.inflate(layoutResId, parent, false)
        bindViews(view)
        bindData()
        setupFocusListeners(requireContext())
        return view
    }

    /**
     * Finds every view the panel uses and attaches its listeners. This must run before bindData
     * and setupFocusListeners, since both dereference these fields with !!. The rows get focus
     * listeners for colour changes, while the back button, legal text and three link buttons use
     * this fragment's onKey.
     */
    fun bindViews(view: View) {
        titleText = view.findViewById(R.id.ot_tv_detail_title)
        descriptionText = view.findViewById<TextView>(R.id.ot_tv_detail_description)
        subgroupList = view.findViewById<RecyclerView>(R.id.ot_tv_detail_subgroup_list)
        headerText = view.findViewById<TextView>(R.id.ot_tv_detail_subgroup_header)
        headerLine = view.findViewById(R.id.ot_tv_detail_subgroup_divider)
        headerLayout = view.findViewById<LinearLayout>(R.id.ot_tv_detail_header)
        consentRow = view.findViewById<LinearLayout>(R.id.ot_tv_detail_consent_layout)
        legIntRow = view.findViewById<LinearLayout>(R.id.ot_tv_detail_li_layout)
        optInCheckBox = view.findViewById<CheckBox>(R.id.ot_tv_detail_opt_in_cb)
        optOutCheckBox = view.findViewById<CheckBox>(R.id.ot_tv_detail_opt_out_cb)
        consentDescText = view.findViewById<TextView>(R.id.ot_tv_detail_consent_title)
        legIntDescText = view.findViewById<TextView>(R.id.ot_tv_detail_li_title)
        legalText = view.findViewById<TextView>(R.id.ot_tv_detail_legal)
        iabNoteText = view.findViewById<TextView>(R.id.ot_tv_detail_iab_note)
        consentRowCheckBox = view.findViewById<CheckBox>(R.id.ot_tv_detail_consent_cb)
        legIntRowCheckBox = view.findViewById<CheckBox>(R.id.ot_tv_detail_li_cb)
        backButton = view.findViewById<ImageButton>(R.id.ot_tv_detail_back)
        vendorCountText = view.findViewById<TextView>(R.id.ot_tv_detail_vendor_count)

        // The subgroup list gets a vertical linear layout. The adapter is attached later in
        // bindData only when the group has subgroups.
        subgroupList!!.setHasFixedSize(true)
        subgroupList!!.setLayoutManager(LinearLayoutManager(getActivity()))
        consentRow!!.setOnFocusChangeListener(this)
        legIntRow!!.setOnFocusChangeListener(this)
        backButton!!.setOnKeyListener(this)
        // The legal text is on the key listener only so that onKey can consume DPAD_DOWN on it.
        legalText!!.setOnKeyListener(this)
        backButton!!.setOnFocusChangeListener(this)

        sdkListRow = view.findViewById<LinearLayout>(R.id.ot_tv_detail_sdk_list_layout)
        sdkListButton = view.findViewById<Button>(R.id.ot_tv_detail_sdk_list_btn)
        consentIcon = view.findViewById<ImageView>(R.id.ot_tv_detail_consent_icon)
        legIntIcon = view.findViewById<ImageView>(R.id.ot_tv_detail_li_icon)
        optionsIcon = view.findViewById<ImageView>(R.id.ot_tv_detail_options_icon)

        // Any check-state change of the LI box, whether by user or code, writes to the sdk through
        // onLegIntToggled. Code that only wants to show the stored value must detach this listener
        // first, as updateLegIntUi does.
        legIntRowCheckBox!!.setOnCheckedChangeListener({ button, isChecked -> onLegIntToggled(button, isChecked) })

        vendorListRow = view.findViewById<LinearLayout>(R.id.ot_tv_detail_vendor_list_layout)
        vendorListButton = view.findViewById<Button>(R.id.ot_tv_detail_vendor_list_btn)
        illustrationsRow = view.findViewById<LinearLayout>(R.id.ot_tv_detail_illustrations_layout)
        illustrationsButton = view.findViewById<Button>(R.id.ot_tv_detail_illustrations_btn)

        vendorListButton!!.setOnKeyListener(this)
        vendorListButton!!.setOnFocusChangeListener(this)
        illustrationsButton!!.setOnKeyListener(this)
        illustrationsButton!!.setOnFocusChangeListener(this)
        sdkListButton!!.setOnKeyListener(this)
        sdkListButton!!.setOnFocusChangeListener(this)

        // The two rows get their own key listeners rather than this; each toggles on a select press
        // and consumes it.
        consentRow!!.setOnKeyListener({ view, keyCode, event -> onConsentRowKey(view, keyCode, event) })
        legIntRow!!.setOnKeyListener({ view, keyCode, event -> onLegIntRowKey(view, keyCode, event) })
        // The back button therefore has two routes to saveAndDismiss. onKey consumes the select
        // press, and clicks reach this listener.
        backButton!!.setOnClickListener({ view -> onCloseClick(view) })
    }

    /**
     * Installs headings, the back-button description and per-view accessibility delegates. Each
     * delegate receives this fragment.
     */
    fun setupFocusListeners(context: Context) {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Checked once at view creation. When no accessibility service is on at that moment, none
        // of the delegates or headings below are installed.
        if (!accessibilityManager.isEnabled) return

        // Marks the title and the subgroup header as headings, so screen readers can jump between
        // them.
        ViewCompat.setAccessibilityHeading(titleText!!, true)
        ViewCompat.setAccessibilityHeading(headerText!!, true)
        backButton!!.setContentDescription(
            pcData?.uiConfig?.backButtonProperty?.getContentDescription()!!
        )
        ViewCompat.setAccessibilityDelegate(consentRow!!, ConsentFocusDelegate(this))
        legIntRow!!.setAccessibilityDelegate(OptOutFocusDelegate(this))
        illustrationsButton!!.setAccessibilityDelegate(DetailsFocusDelegate(this))
        vendorListButton!!.setAccessibilityDelegate(VendorFocusDelegate(this))
        sdkListButton!!.setAccessibilityDelegate(SdkFocusDelegate(this))
    }

    /**
     * Fills every view from groupData and pcData and sets row, link and note visibility. It runs
     * on view creation and again when setGroupDetails replaces the group. Visibility is decided in
     * layers: rows are first hidden, then shown by purpose flags, and the check-box or
     * opt-in/opt-out section may override the consent and LI rows again. purposeData and uiConfig
     * are required to be non-null past the first few steps.
     */
    fun bindData() {
        // Rebuilt on each call, so flags always match the current group JSON.
        purposeData = if (groupData != null) PurposeDataMapper.toPurposeData(groupData!!) else null

        // With pcData null, getToggleTitle yields null, isNullOrEmpty is true, and the mode
        // becomes false (opt-in/opt-out). With a non-empty toggle title, check-box mode is chosen
        // even when isToggleMode is false.
        isCheckBoxMode = (pcData != null && pcData!!.isToggleMode()) ||
            !pcData?.getDetailProperty()?.getToggleTitle().isNullOrEmpty()

        val ctx = requireContext()
        OTDisplayHelper.setHtmlText(ctx, titleText!!, if (groupData != null) groupData!!.optString(
            "groupName"
        ) else null)

        consentDescText!!.setText(pcData?.getDetailProperty()?.getConsentTitle())
        legIntDescText!!.setText(pcData?.getDetailProperty()?.getLegitInterestTitle())

        // Exactly one of the legal and plain description texts ends up visible. The legal text is
        // used only when the purpose asks for it and the group has a non-empty descriptionLegal.
        legalText!!.setVisibility(View.GONE)
        descriptionText!!.setVisibility(View.GONE)
        if (purposeData?.showsLegalDescription()!! && !OTStringUtils.isNullOrEmpty(
                groupData!!.optString("descriptionLegal")
            )
        ) {
            legalText!!.setVisibility(View.VISIBLE)
            OTDisplayHelper.setHtmlText(ctx, legalText!!, if (groupData != null) groupData!!.optString(
                "descriptionLegal"
            ) else null)
        } else {
            descriptionText!!.setVisibility(View.VISIBLE)
            OTDisplayHelper.setHtmlText(ctx, descriptionText!!, if (groupData != null) groupData!!.optString(
                "groupDescription"
            ) else null)
        }

        vendorListButton!!.setText(
            pcData?.getDetailProperty()?.getVendorListLink()?.getLabelProperty()?.getText()
        )
        illustrationsButton!!.setText(
            pcData?.getDetailProperty()?.getIllustrationsLink()?.getLabelProperty()?.getText()
        )

        // Both link rows start hidden. The vendor row shows for a legal-description purpose with a
        // non-empty label, or later for an IAB purpose with a label. The illustrations row shows
        // with a label here, or later whenever illustrationsEnabled is true, even without a label.
        vendorListRow!!.setVisibility(View.GONE)
        illustrationsRow!!.setVisibility(View.GONE)
        if (purposeData?.showsLegalDescription()!! && !pcData?.getDetailProperty()?.getVendorListLink()
                ?.getLabelProperty()?.getText().isNullOrEmpty()
        ) {
            vendorListRow!!.setVisibility(View.VISIBLE)
        }
        if (purposeData?.illustrationsEnabled!! && !pcData?.getDetailProperty()?.getIllustrationsLink()
                ?.getLabelProperty()?.getText().isNullOrEmpty()
        ) {
            illustrationsRow!!.setVisibility(View.VISIBLE)
        }

        backButton!!.setVisibility(View.VISIBLE)

        // The vendor count text appears only when vendorsLinkedInfo is non-empty. Its colour then
        // comes from the vendor count property, which is required to be present.
        try {
            val vendorCount = groupData?.optString("vendorsLinkedInfo")
            if (!OTStringUtils.isNullOrEmpty(vendorCount)) {
                OTDisplayHelper.setHtmlText(ctx, vendorCountText!!, vendorCount)
                vendorCountText!!.setVisibility(View.VISIBLE)
                vendorCountText!!.setTextColor(
                    Color.parseColor(pcData?.getDetailProperty()?.getVendorCountProperty()?.getTextColor()!!)
                )
            } else {
                vendorCountText!!.setVisibility(View.GONE)
            }
        } catch (e: JSONException) {
            OTLogger.error("TVPCDetail", "json exception on vendor count calculation" + e.message)
        }

        // From here on the uiConfig must exist. Its background colour feeds both the header fill
        // and, in onStart, the window background.
        val uiProps = pcData?.getUiConfig()!!
        headerBgColor = ButtonHelper.normalizeColor(uiProps.backgroundColor!!)
        // A null or empty configured text colour falls back to this default grey. The same
        // fallback is repeated in onFocusChange and for the back button.
        var textColor = "#696969"
        if (uiProps.textStyle.textColor != null && uiProps.textStyle.textColor!!.length > 0) textColor = uiProps.textStyle.textColor!!

        descriptionText!!.setTextColor(Color.parseColor(textColor))
        titleText!!.setTextColor(Color.parseColor(textColor))
        headerLayout!!.setBackgroundColor(Color.parseColor(headerBgColor))
        headerLine!!.setBackgroundColor(Color.parseColor(textColor))
        headerText!!.setTextColor(Color.parseColor(textColor))
        legalText!!.setTextColor(Color.parseColor(textColor))

        ButtonHelper.applyButtonStyle(false, vendorListButton, uiProps.buttonProperty)
        ButtonHelper.applyButtonStyle(false, illustrationsButton, uiProps.buttonProperty)
        ButtonHelper.applyButtonStyle(false, sdkListButton, uiProps.buttonProperty)
        // Both rows start in their unfocused look: text colour over a transparent background.
        // onFocusChange switches them to the focus colours.
        applyConsentColors(textColor, transparentColor)
        applyLegIntColors(textColor, transparentColor)

        // Tinting mutates the icons' drawables in place. The three icons are found in bindViews,
        // so they must be bound before this runs.
        consentIcon!!.getDrawable().setTint(Color.parseColor(textColor))
        optionsIcon!!.getDrawable().setTint(Color.parseColor(textColor))
        legIntIcon!!.getDrawable().setTint(Color.parseColor(textColor))

        // The same colour as textColor above, passed explicitly for the back button's unfocused
        // style.
        val closeTextColor = if (uiProps.textStyle.textColor == null || uiProps.textStyle.textColor!!.length == 0) "#696969" else uiProps.textStyle.textColor!!
        ButtonHelper.applyBackButtonStyle(false, uiProps.buttonProperty, backButton!!, closeTextColor)

        val purposeInfo = purposeData
        // Example: a non-IAB group with consentToggleEnabled and consentEnabled both false keeps
        // both rows hidden. An IAB purpose with only legitInterestEnabled shows just the LI row.
        consentRow!!.setVisibility(View.GONE)
        legIntRow!!.setVisibility(View.GONE)
        if (purposeInfo!!.consentToggleEnabled || purposeInfo.consentEnabled) consentRow!!.setVisibility(View.VISIBLE)
        if (purposeInfo.isIabPurpose) {
            if (purposeInfo.consentEnabled) consentRow!!.setVisibility(View.VISIBLE)
            if (purposeInfo.legitInterestEnabled) legIntRow!!.setVisibility(View.VISIBLE)
        }
        // When the consent row is hidden, moving down from the back button goes to the description
        // text instead of a hidden row.
        if (consentRow!!.getVisibility() == View.VISIBLE) backButton!!.setNextFocusDownId(
            R.id.ot_tv_detail_consent_layout
        )
        else backButton!!.setNextFocusDownId(R.id.ot_tv_detail_description)
        // The second place that can reveal the link rows. This one does not depend on the
        // legal-description flag.
        if (purposeInfo.isIabPurpose && !pcData?.detailProperty?.vendorListLink?.labelProperty?.text.isNullOrEmpty()
        ) vendorListRow!!.setVisibility(View.VISIBLE)
        if (purposeInfo.illustrationsEnabled) illustrationsRow!!.setVisibility(View.VISIBLE)

        // The SDK list row needs both flags. Its button label comes from the detail property's
        // sdkLink.
        sdkListRow!!.setVisibility(
            if (purposeInfo.sdkListEnabled && purposeInfo.sdkListVisible) View.VISIBLE else View.GONE
        )
        sdkListButton!!.setText(pcData?.detailProperty?.sdkLink?.labelProperty?.text)

        // When an IAB note applies, the check box and opt-in/opt-out setup below is skipped
        // entirely. Those views then keep the visibility they had from the layout or an earlier
        // bind.
        if (purposeData != null && purposeData!!.showIabNote()) {
            val iabUiProps = pcData?.getUiConfig()!!
            val iabLabel = iabUiProps.iabNoteStyle.text
            if (!OTStringUtils.isNullOrEmpty(iabLabel)) {
                iabNoteText!!.setVisibility(View.VISIBLE)
                iabNoteText!!.setText(iabLabel)
                iabNoteText!!.setTextColor(
                    ColorHelper.parseOrDefault(
                        Color.GRAY, iabUiProps.textStyle.textColor
                    )
                )
            }
        } else {
            val legIntVisibility: Int
            // The check-box layout. Consent and LI each have one check box inside their rows, and
            // the separate opt-in and opt-out boxes are hidden.
            if (isCheckBoxMode) {
                optInCheckBox!!.setVisibility(View.GONE)
                optOutCheckBox!!.setVisibility(View.GONE)

                // IAB purposes use pcData's IAB consent wording. Other groups use the detail
                // property's toggle text.
                if (purposeInfo.isIabPurpose) consentDescText!!.setText(pcData?.iabConsentText)
                else consentDescText!!.setText(pcData?.detailProperty?.consentToggleText)
                legIntDescText!!.setText(pcData!!.legitInterestText)

                var legIntStatus = sdk!!.getPurposeLegitInterestLocal(groupData!!.optString("groupId"))
                // This overrides the earlier LI row decision. The row shows only when LI is
                // enabled and the group JSON carries a legIntStatus key, so an IAB group without
                // that key loses its LI row here.
                legIntVisibility = if (purposeInfo.legitInterestEnabled) {
                    if (groupData!!.has("legIntStatus")) View.VISIBLE else View.GONE
                } else {
                    View.GONE
                }
                legIntRow!!.setVisibility(legIntVisibility)
                legIntRowCheckBox!!.setVisibility(legIntVisibility)
                consentRowCheckBox!!.setVisibility(View.VISIBLE)

                updateLegIntUi(legIntVisibility, legIntStatus)
            } else {
                if (optInCheckBox != null) optInCheckBox!!.setVisibility(View.VISIBLE)
                if (optOutCheckBox != null) optOutCheckBox!!.setVisibility(View.VISIBLE)
                if (consentRowCheckBox != null) consentRowCheckBox!!.setVisibility(View.GONE)
                if (legIntRowCheckBox != null) legIntRowCheckBox!!.setVisibility(View.GONE)

                // In the opt-in/opt-out layout, a consentToggleStatus of -1 hides both rows. A
                // missing key gives optInt 0, which keeps them visible.
                val consentToggleVisibility =
                    if (groupData == null || groupData!!.optInt("consentToggleStatus") != -1) View.VISIBLE
                    else View.GONE
                // Inside this branch isCheckBoxMode is always false, so the rule applies exactly
                // when consentToggleEnabled is false.
                if (!isCheckBoxMode && !purposeInfo.consentToggleEnabled) {
                    if (consentRow != null) consentRow!!.setVisibility(consentToggleVisibility)
                    if (legIntRow != null) legIntRow!!.setVisibility(consentToggleVisibility)
                }
            }
        }

        // The header stays hidden unless the subgroup branch below shows it. The header line ends
        // with the illustrations row's visibility unless that branch resets it.
        headerText!!.setVisibility(View.GONE)
        headerLine!!.setVisibility(vendorListRow!!.getVisibility())
        headerLine!!.setVisibility(illustrationsRow!!.getVisibility())
        // The adapter is built at most while dataLoaded is false. Later binds keep any existing
        // adapter and hide the header line.
        if (!dataLoaded && pcData?.getPurposeData()?.hasSubgroups() == true) {
            // requireNonNull throws if the group JSON lacks a children array, even though pcData
            // reports subgroups.
            val children = Objects.requireNonNull(groupData!!.optJSONArray("children"))
            subgroupAdapter = SubgroupAdapter(children, requireContext(), sdk!!, this, pcData!!)
            subgroupList!!.setAdapter(subgroupAdapter)
            headerText!!.setText(
                pcData?.getDetailProperty()?.getSubgroupHeader()
            )
            headerText!!.setVisibility(View.VISIBLE)
            // With subgroups, the divider follows the LI row, so it shows only when that row is
            // visible.
            headerLine!!.setVisibility(legIntRow!!.getVisibility())
        } else {
            headerLine!!.setVisibility(View.GONE)
        }
    }

    /**
     * Writes the same LI value to every child listed under children. Any exception stops the loop
     * and is only logged, so children before the failing one keep the new value and later ones do
     * not.
     */
    private fun updateSubgroupsLegInt(sdkInstance: OTPublishersHeadlessSDK, groupJson: JSONObject, isEnabled: Boolean) {
        try {
            // Each pass re-reads the children array from the JSON. A missing array throws and
            // lands in the catch below.
            for (i in 0..<groupJson.getJSONArray("children").length()) {
                sdkInstance.updatePurposeLegitInterest(groupJson.getJSONArray("children").getJSONObject(i).optString("groupId"), isEnabled)
            }
        } catch (error: Exception) {
            OTLogger.error("TVPCDetail", "error while updating subgroup LI status on TV, err : " + error.message)
        }
    }

    /**
     * Both branches write the given value to the parent. Turning a child on turns the parent on,
     * and turning it off turns the parent off.
     */
    private fun updateParentLegInt(parentId: String, isEnabled: Boolean) {
        if (!isEnabled) {
            sdk!!.updatePurposeLegitInterest(parentId, false)
        } else {
            try {
                sdk!!.updatePurposeLegitInterest(parentId, true)
            } catch (error: JSONException) {
                OTLogger.error("TVPCDetail", "error while updating parent LI status on TV, err: " + error.message)
            }
        }
    }

    /**
     * Moves the accessibility cursor, which is separate from input focus, onto the consent row.
     */
    private fun focusConsentRow() {
        consentRow!!.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    private fun focusLegIntRow() {
        legIntRow!!.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    /**
     * Gives initial focus by priority: the visible consent row, else the visible LI row, else the
     * description. The views must already be bound, or every branch is skipped.
     */
    fun requestInitialFocus() {
        if (consentRow != null && consentRow!!.getVisibility() == View.VISIBLE) {
            consentRow!!.requestFocus()
            // The accessibility focus action is posted 100 ms after requestFocus, on the calling
            // thread's looper, so it runs after input focus has settled.
            Handler().postDelayed({ focusConsentRow() }, 100)
        } else if (legIntRow != null && legIntRow!!.getVisibility() == View.VISIBLE) {
            legIntRow!!.requestFocus()
            Handler().postDelayed({ focusLegIntRow() }, 100)
        } else if (descriptionText != null) {
            descriptionText!!.requestFocus()
            descriptionText!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    /**
     * Called by the owner to stop the next bindData from creating a new subgroup adapter.
     */
    fun markDataLoaded() {
        dataLoaded = true
    }

    /**
     * Dialog-level key handling. It sees every key before the focused view. Returning true
     * consumes the key; returning false lets the focused view's own listener run.
     */
    fun onDialogKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back saves. The key-down returns false below, and since the sheet is
        // not cancelable, nothing else closes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            saveAndDismiss()
            return true
        }
        when (ButtonHelper.mapKeyEvent(keyCode, event)) {
            ButtonHelper.ACTION_SELECT -> {
                // With accessibility enabled, the dialog handles a select press for the
                // illustrations button and both rows, and consumes it. Because the dialog sees keys
                // first, the views' own listeners then do not act on the same press. Without
                // accessibility, those views handle it through onKey or their row listeners.
                if (illustrationsButton!!.hasFocus() && AccessibilityHelper.getEnabledAccessibilityManager(requireContext()) != null) {
                    showDetailsDialog()
                    return true
                }
                if (consentRow!!.hasFocus() && AccessibilityHelper.getEnabledAccessibilityManager(requireContext()) != null) {
                    toggleConsentSelection()
                    return true
                }
                if (legIntRow!!.hasFocus() && AccessibilityHelper.getEnabledAccessibilityManager(requireContext()) != null) {
                    toggleLegIntSelection()
                    return true
                }
                // The vendor list opens on select here whether or not accessibility is enabled, so
                // onKey's vendor branch does not get that press.
                if (vendorListButton!!.hasFocus()) {
                    showVendorList()
                    return true
                }
            }
        }
        return false
    }

    /**
     * In the check-box layout this only flips the LI box, and its change listener performs the
     * write and the changeMode update. In the opt-in/opt-out layout, the second row means opt out:
     * it writes consent false, and only when opt-out is not already checked.
     */
    private fun toggleLegIntSelection() {
        // Example in check-box layout: LI box unchecked, select pressed, box becomes checked,
        // onLegIntToggled writes true, and changeMode goes from 0 to 2.
        if (isCheckBoxMode) {
            if (legIntRowCheckBox != null) {
                legIntRowCheckBox!!.setChecked(!legIntRowCheckBox!!.isChecked())
            }
        } else {
            // Pressing opt-out again while it is checked does nothing, so changeMode is not reset
            // to 1.
            if (optOutCheckBox != null && !optOutCheckBox!!.isChecked()) {
                updateConsent(false)
                if (optInCheckBox != null) optInCheckBox!!.setChecked(false)
                optOutCheckBox!!.setChecked(true)
                changeMode = 1
            }
        }
    }

    /**
     * The consent check box has no change listener, so this writes the new value explicitly
     * through updateConsent after flipping the box.
     */
    private fun toggleConsentSelection() {
        if (isCheckBoxMode) {
            val newState = !consentRowCheckBox!!.isChecked()
            consentRowCheckBox!!.setChecked(newState)
            updateConsent(newState)
            // Example: after an LI change (changeMode 2), a consent toggle gives 3. From 0 or 1 it
            // gives 1.
            changeMode = if (changeMode > 1) 3 else 1
        } else {
            if (optInCheckBox != null && !optInCheckBox!!.isChecked()) {
                updateConsent(true)
                optInCheckBox!!.setChecked(true)
                if (optOutCheckBox != null) optOutCheckBox!!.setChecked(false)
                changeMode = 1
            }
        }
    }

    /**
     * Writes consent for this group to the sdk and refreshes the subgroup rows. Unlike LI, consent
     * is not cascaded to children or parent here.
     */
    private fun updateConsent(isChecked: Boolean) {
        val groupId = groupData!!.optString("groupId")
        OTLogger.log(
            "OneTrust", android.util.Log.ERROR,
            "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
        )
        sdk!!.updatePurposeConsent(groupId, isChecked)
        // A missing isIabPurpose key reads as false, so such groups also go through
        // OTConsentHelper.updateGroupConsent.
        if (!groupData!!.optBoolean("isIabPurpose")) {
            OTConsentHelper(requireContext()).updateGroupConsent(sdk!!, groupId, isChecked)
        }
        subgroupAdapter?.notifyDataSetChanged()
    }

    /**
     * Key listener for the back button, legal text and the vendor, illustrations and SDK list
     * buttons. Select presses open the matching list or save and close, and those presses are
     * consumed. Most other keys return false so normal focus movement continues.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // The consent and LI row listeners are set to their own lambdas in bindViews, so the
        // row-id branches in this block do not see presses from those rows.
        if (!isCheckBoxMode) {
            if (view.getId() == R.id.ot_tv_detail_consent_layout && ButtonHelper.mapKeyEvent(
                    keyCode, event
                ) == ButtonHelper.ACTION_SELECT
            ) {
                if (!optInCheckBox!!.isChecked()) {
                    updateConsent(true)
                    optInCheckBox!!.setChecked(true)
                    optOutCheckBox!!.setChecked(false)
                    changeMode = 1
                }
            } else if (view.getId() == R.id.ot_tv_detail_li_layout && ButtonHelper.mapKeyEvent(
                    keyCode, event
                ) == ButtonHelper.ACTION_SELECT
            ) {
                if (!optOutCheckBox!!.isChecked()) {
                    updateConsent(false)
                    optInCheckBox!!.setChecked(false)
                    optOutCheckBox!!.setChecked(true)
                    changeMode = 1
                }
            }

            // In the opt-in/opt-out layout, these lines run for every key that reaches onKey,
            // whichever view sent it. They reinstall the text delegates and announce a content
            // change on the consent text.
            ViewCompat.setAccessibilityDelegate(consentDescText!!, OptInTextDelegate(this))
            ViewCompat.setAccessibilityDelegate(legIntDescText!!, OptOutTextDelegate(this))
            consentDescText!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        } else {
            if (view.getId() == R.id.ot_tv_detail_consent_layout && ButtonHelper.mapKeyEvent(
                    keyCode, event
                ) == ButtonHelper.ACTION_SELECT
            ) {
                val newState = !consentRowCheckBox!!.isChecked()
                consentRowCheckBox!!.setChecked(newState)
                updateConsent(newState)
            } else if (view.getId() == R.id.ot_tv_detail_li_layout && ButtonHelper.mapKeyEvent(
                    keyCode, event
                ) == ButtonHelper.ACTION_SELECT
            ) {
                legIntRowCheckBox!!.setChecked(!legIntRowCheckBox!!.isChecked())
            }
        }

        if (view.getId() == R.id.ot_tv_detail_vendor_list_btn && ButtonHelper.mapKeyEvent(
                keyCode, event
            ) == ButtonHelper.ACTION_SELECT
        ) {
            showVendorList()
            return true
        }

        if (view.getId() == R.id.ot_tv_detail_illustrations_btn && ButtonHelper.mapKeyEvent(
                keyCode, event
            ) == ButtonHelper.ACTION_SELECT
        ) {
            showDetailsDialog()
            return true
        }

        // The press is consumed, so the button's click listener does not save a second time.
        if (view.getId() == R.id.ot_tv_detail_back && ButtonHelper.mapKeyEvent(
                keyCode, event
            ) == ButtonHelper.ACTION_SELECT
        ) {
            saveAndDismiss()
            return true
        }

        // Back on key-up from any of these views saves and dismisses but does not consume the key,
        // so execution continues to the checks below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) saveAndDismiss()

        // Consuming DPAD_DOWN keeps focus on the legal text instead of letting it move down.
        if (view.getId() == R.id.ot_tv_detail_legal && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) return true

        // SDK list select is handled only here, not in onDialogKey, so it works with or without
        // accessibility.
        if (view.getId() == R.id.ot_tv_detail_sdk_list_btn && ButtonHelper.mapKeyEvent(
                keyCode, event
            ) == ButtonHelper.ACTION_SELECT
        ) {
            showSdkList()
            return true
        }
        return false
    }

    /**
     * Restyles whichever registered view changed focus: the two rows, the three link buttons and
     * the back button. A focused row takes the button focus text and background colours, which
     * must both be configured. An unfocused row goes back to text colour on a transparent
     * background.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val uiProps = pcData?.uiConfig!!
        var textColor = "#696969"
        if (uiProps.textStyle.textColor != null && uiProps.textStyle.textColor!!.length > 0) textColor = uiProps.textStyle.textColor!!

        if (view.getId() == R.id.ot_tv_detail_consent_layout) {
            // applyConsentColors also recolours the IAB note, so the note follows the consent
            // row's focus look.
            if (hasFocus) applyConsentColors(uiProps.buttonProperty.focusTextColor!!, uiProps.buttonProperty.focusBackgroundColor!!)
            else applyConsentColors(textColor, transparentColor)
        }
        if (view.getId() == R.id.ot_tv_detail_li_layout) {
            if (hasFocus) applyLegIntColors(uiProps.buttonProperty.focusTextColor!!, uiProps.buttonProperty.focusBackgroundColor!!)
            else applyLegIntColors(textColor, transparentColor)
        }

        if (view.getId() == R.id.ot_tv_detail_vendor_list_btn) {
            ButtonHelper.applyButtonStyle(hasFocus, vendorListButton, uiProps.buttonProperty)
        }
        if (view.getId() == R.id.ot_tv_detail_illustrations_btn) {
            ButtonHelper.applyButtonStyle(hasFocus, illustrationsButton, uiProps.buttonProperty)
        }
        if (view.getId() == R.id.ot_tv_detail_sdk_list_btn) {
            ButtonHelper.applyButtonStyle(hasFocus, sdkListButton, uiProps.buttonProperty)
        }

        // The back button uses the same text-colour fallback as bindData, but its focus styling is
        // left to ButtonHelper.applyBackButtonStyle.
        if (view.getId() == R.id.ot_tv_detail_back) {
            val closeTextColor = if (uiProps.textStyle.textColor == null || uiProps.textStyle.textColor!!.length == 0) "#696969" else uiProps.textStyle.textColor!!
            ButtonHelper.applyBackButtonStyle(hasFocus, uiProps.buttonProperty, backButton!!, closeTextColor)
        }
    }

    override fun onResume() {
        super.onResume()
        // The check boxes are re-read from the SDK's local values on every resume. In the
        // check-box layout with LI enabled, a status of -1 leaves the LI check box unchanged, but
        // consent is always refreshed.
        val legIntStatus = sdk!!.getPurposeLegitInterestLocal(groupData!!.optString("groupId"))
        val layoutVisibility = if (legIntStatus == -1) View.GONE else View.VISIBLE
        if (pcData != null && pcData!!.legitInterestEnabled && isCheckBoxMode) {
            updateLegIntUi(layoutVisibility, legIntStatus)
        } else {
            val consentStatus = sdk?.getPurposeConsentLocal(groupData!!.optString("groupId"))
            val isConsented = consentStatus != null && consentStatus == 1
            // In the opt-in/opt-out layout, exactly one box ends checked. Any status other than 1,
            // including -1 or a null sdk, checks opt-out.
            if (isCheckBoxMode) {
                if (consentRowCheckBox != null) consentRowCheckBox!!.setChecked(isConsented)
            } else if (isConsented) {
                if (optInCheckBox != null) optInCheckBox!!.setChecked(true)
                if (optOutCheckBox != null) optOutCheckBox!!.setChecked(false)
            } else {
                if (optOutCheckBox != null) optOutCheckBox!!.setChecked(true)
                if (optInCheckBox != null) optInCheckBox!!.setChecked(false)
            }
        }
    }

    private fun updateLegIntUi(layoutVisibility: Int, legIntStatus: Int) {
        if (layoutVisibility == View.VISIBLE) {
            // The LI check box is set only while its row is visible, with its change listener off
            // so that nothing is written back or recorded. The consent check box always follows
            // local consent == 1.
            legIntRowCheckBox!!.setOnCheckedChangeListener(null)
            legIntRowCheckBox!!.setChecked(legIntStatus == 1)
            legIntRowCheckBox!!.setOnCheckedChangeListener({ button, isChecked -> onLegIntToggled(button, isChecked) })
        }
        var consentStatus = sdk?.getPurposeConsentLocal(groupData!!.optString("groupId"))
        consentRowCheckBox!!.setChecked(consentStatus != null && consentStatus == 1)
    }

    /**
     * Docks the sheet to the end edge at a fixed panel width and full height, with a slide
     * animation. It also fills the window's decor view with the uiConfig background. It returns
     * early when there is no dialog.
     */
    override fun onStart() {
        super.onStart()
        if (getDialog() == null) return
        val dialog = getDialog()!!
        var window = dialog.getWindow()
        if (window != null) {
            val params = window.getAttributes()
            params.gravity = Gravity.END
            params.width = getResources().getDimensionPixelSize(R.dimen.ot_tv_detail_panel_width)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(params)
            window.setWindowAnimations(R.style.OTTvSlideAnimation)
            // The background colour must be present in uiConfig. It goes through the same
            // normalizeColor step as headerBgColor.
            val bgColorInt = Color.parseColor(
                ButtonHelper.normalizeColor(pcData?.uiConfig?.backgroundColor!!)
            )
            window.getDecorView().setBackgroundColor(bgColorInt)
        }
    }

    /**
     * Colours the consent side: the consent check box and the opt-in box share one tint, along
     * with the consent text, the IAB note and the row background. Both colours must be strings
     * Color.parseColor accepts.
     */
    private fun applyConsentColors(tintColor: String, bgColor: String) {
        // Both states map to the same colour, so the box tint does not change between checked and
        // unchecked; only focus changes it.
        val stateList = ColorStateList(
            arrayOf<IntArray>(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(Color.parseColor(tintColor), Color.parseColor(tintColor))
        )

        CompoundButtonCompat.setButtonTintList(consentRowCheckBox!!, stateList)
        CompoundButtonCompat.setButtonTintList(optInCheckBox!!, stateList)

        iabNoteText!!.setTextColor(Color.parseColor(tintColor))
        consentDescText!!.setTextColor(Color.parseColor(tintColor))
        consentRow!!.setBackgroundColor(Color.parseColor(bgColor))
        ButtonHelper.applyTextColor(consentDescText!!, tintColor)
    }

    /**
     * Counterpart of applyConsentColors for the LI row. Its tint covers both the LI check box and
     * the opt-out box, since opt-out sits in this row in the other layout.
     */
    private fun applyLegIntColors(tintColor: String, bgColor: String) {
        val stateList = ColorStateList(
            arrayOf<IntArray>(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(Color.parseColor(tintColor), Color.parseColor(tintColor))
        )
        CompoundButtonCompat.setButtonTintList(legIntRowCheckBox!!, stateList)
        CompoundButtonCompat.setButtonTintList(optOutCheckBox!!, stateList)

        legIntDescText!!.setTextColor(Color.parseColor(tintColor))
        legIntRow!!.setBackgroundColor(Color.parseColor(bgColor))
        ButtonHelper.applyTextColor(legIntDescText!!, tintColor)
    }

    /**
     * Found in bindViews and tinted with the text colour in bindData.
     */
    private var consentIcon: ImageView? = null
    private var legIntIcon: ImageView? = null
    private var optionsIcon: ImageView? = null

    /**
     * Selecting a subgroup row causes no change in this panel.
     */
    override fun onSubgroupSelected(selection: Int) {}

    /**
     * After a subgroup change, the parent's consent box is re-read from the stored value. That box
     * has no change listener, so this refresh writes nothing back.
     */
    override fun onSubgroupChanged() {
        consentRowCheckBox!!.setChecked(sdk!!.getPurposeConsentLocal(groupData!!.optString("groupId")) == 1)
    }
}
