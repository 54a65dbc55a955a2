package com.lansano.otpublishers.headless.cmp.ui.datamodels;

/**
 * What the purpose detail shows for one group; PurposeDataMapper makes it from the group's JSON.
 */
public class PurposeData {
    private final boolean isIabPurpose;
    private final boolean consentToggleEnabled;
    private final boolean consentEnabled;
    private final boolean legitInterestEnabled;
    private final boolean illustrationsEnabled;
    private final boolean sdkListEnabled;
    private final boolean subgroups;

    public PurposeData(boolean isIabPurpose, boolean consentToggleEnabled, boolean consentEnabled,
                       boolean legitInterestEnabled, boolean illustrationsEnabled, boolean sdkListEnabled,
                       boolean subgroups) {
        this.isIabPurpose = isIabPurpose;
        this.consentToggleEnabled = consentToggleEnabled;
        this.consentEnabled = consentEnabled;
        this.legitInterestEnabled = legitInterestEnabled;
        this.illustrationsEnabled = illustrationsEnabled;
        this.sdkListEnabled = sdkListEnabled;
        this.subgroups = subgroups;
    }

    public boolean isIabPurpose() {
        return isIabPurpose;
    }

    /** An IAB purpose whose consent the user may switch: its consent row shows in both modes. */
    public boolean getConsentToggleEnabled() {
        return consentToggleEnabled;
    }

    /** The user may switch consent: "consentToggleStatus" is not -1 (always active). */
    public boolean getConsentEnabled() {
        return consentEnabled;
    }

    /** The group has a legitimate interest ("legIntStatus"). */
    public boolean getLegitInterestEnabled() {
        return legitInterestEnabled;
    }

    /** The group has illustrations. */
    public boolean getIllustrationsEnabled() {
        return illustrationsEnabled;
    }

    /** IAB purposes show their legal text and the list of the vendors that use them. */
    public boolean showsLegalDescription() {
        return isIabPurpose;
    }

    /** The group names SDKs. */
    public boolean getSdkListEnabled() {
        return sdkListEnabled;
    }

    /** Other groups than IAB purposes list their SDKs (IAB purposes list vendors). */
    public boolean getSdkListVisible() {
        return !isIabPurpose;
    }

    /** An IAB purpose with neither consent nor legitimate interest shows a note instead of toggles. */
    public boolean showIabNote() {
        return isIabPurpose && !consentEnabled && !legitInterestEnabled;
    }

    public boolean hasSubgroups() {
        return subgroups;
    }
}
