package com.lansano.otpublishers.headless;

/**
 * View ids of the TV purpose detail layout (ot_tv_pc_detail).
 */
public final class IdResources {
    public static final int detailHeader = R.id.ot_tv_detail_header;
    public static final int backButton = R.id.ot_tv_detail_back;
    public static final int detailTitle = R.id.ot_tv_detail_title;
    public static final int detailDescription = R.id.ot_tv_detail_description;
    public static final int legalDescription = R.id.ot_tv_detail_legal;
    public static final int vendorCount = R.id.ot_tv_detail_vendor_count;
    public static final int iabNote = R.id.ot_tv_detail_iab_note;
    public static final int consentLayout = R.id.ot_tv_detail_consent_layout;
    public static final int consentIcon = R.id.ot_tv_detail_consent_icon;
    public static final int consentTitle = R.id.ot_tv_detail_consent_title;
    public static final int consentCheckBox = R.id.ot_tv_detail_consent_cb;
    public static final int optInCheckBox = R.id.ot_tv_detail_opt_in_cb;
    public static final int legitInterestLayout = R.id.ot_tv_detail_li_layout;
    public static final int legitInterestIcon = R.id.ot_tv_detail_li_icon;
    public static final int legitInterestTitle = R.id.ot_tv_detail_li_title;
    public static final int legitInterestCheckBox = R.id.ot_tv_detail_li_cb;
    public static final int optOutCheckBox = R.id.ot_tv_detail_opt_out_cb;
    public static final int vendorListLayout = R.id.ot_tv_detail_vendor_list_layout;
    public static final int vendorListButton = R.id.ot_tv_detail_vendor_list_btn;
    public static final int illustrationsLayout = R.id.ot_tv_detail_illustrations_layout;
    public static final int optionsIcon = R.id.ot_tv_detail_options_icon;
    public static final int illustrationsButton = R.id.ot_tv_detail_illustrations_btn;
    public static final int sdkListLayout = R.id.ot_tv_detail_sdk_list_layout;
    public static final int sdkListButton = R.id.ot_tv_detail_sdk_list_btn;
    public static final int subgroupHeader = R.id.ot_tv_detail_subgroup_header;
    public static final int subgroupDivider = R.id.ot_tv_detail_subgroup_divider;
    public static final int subgroupList = R.id.ot_tv_detail_subgroup_list;

    private IdResources() {
    }
}
