package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * Everything the TV banner shows, as BannerPropertyFactory builds it from the configuration. A
 * new instance holds nothing.
 */
public class BannerProperty {
    /** "bottom" puts the buttons in a row under the text; anything else in a column beside it. */
    public String buttonLayoutPosition;
    public String backgroundColor;
    public OTTextProperty titleTextProperty;
    public OTTextProperty descriptionTextProperty;
    public OTTextProperty iabTitleTextProperty;
    public OTTextProperty iabDescriptionTextProperty;
    public OTTextProperty additionalDescriptionTextProperty;
    /** "AfterTitle", "AfterDPD", or anything else for after the description. */
    public String additionalDescriptionPosition;
    public ButtonProperty acceptAllButtonProperty;
    public ButtonProperty rejectAllButtonProperty;
    public ButtonProperty showPreferencesButtonProperty;
    public ButtonProperty vendorListLinkButtonProperty;
    public CloseButtonProperty closeButtonProperty;
    public LogoProperty logo;
    public PolicyLinkProperty policyLink;
    public String qrBackgroundColor;
    /** Read-out of the QR code; "<X>" stands for the link text shown under it. */
    public String qrAriaLabel;
    public String announcement;

    public LogoProperty logoProperty() {
        return logo;
    }

    public PolicyLinkProperty policyLinkProperty() {
        return policyLink;
    }

    public String qrCodeBackgroundColor() {
        return qrBackgroundColor;
    }

    public String qrCodeAriaLabel() {
        return qrAriaLabel;
    }

    public String announcementText() {
        return announcement;
    }

    /** The logo: shown or not, and where it is loaded from. */
    public static class LogoProperty {
        private final boolean show;
        private final String url;

        public LogoProperty(boolean show, String url) {
            this.show = show;
            this.url = url;
        }

        public boolean showLogo() {
            return show;
        }

        public String logoUrl() {
            return url;
        }
    }

    /** The privacy-policy link, shown as a QR code when its flag is "true", with its label. */
    public static class PolicyLinkProperty {
        private final String url;
        private final String qrCodeFlag;
        private final OTTextProperty label;

        public PolicyLinkProperty(String url, String qrCodeFlag, OTTextProperty label) {
            this.url = url;
            this.qrCodeFlag = qrCodeFlag;
            this.label = label;
        }

        public String url() {
            return url;
        }

        public String qrCodeFlag() {
            return qrCodeFlag;
        }

        public OTTextProperty labelProperty() {
            return label;
        }
    }
}
