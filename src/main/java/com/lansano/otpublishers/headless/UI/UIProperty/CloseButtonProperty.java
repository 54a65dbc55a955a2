package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

/**
 * The banner's close controls: a text button (shown when it has text, as a link when its link
 * style is "true") and a close icon with its label.
 */
public class CloseButtonProperty {
    private final ButtonProperty closeTextButtonProperty;
    private final CloseIconProperty closeIconProperty;

    public CloseButtonProperty(ButtonProperty closeTextButtonProperty, CloseIconProperty closeIconProperty) {
        this.closeTextButtonProperty = closeTextButtonProperty;
        this.closeIconProperty = closeIconProperty;
    }

    public ButtonProperty getCloseTextButtonProperty() {
        return closeTextButtonProperty;
    }

    public boolean getShowAsLink() {
        return Boolean.parseBoolean(closeTextButtonProperty.getLinkStyle());
    }

    public String getCloseTextColor() {
        return closeTextButtonProperty.textColor();
    }

    public CloseIconProperty getCloseIconProperty() {
        return closeIconProperty;
    }

    public int getCloseIconVisibility() {
        return closeIconProperty.getVisibility();
    }

    /** The close icon: shown or not, and the label read out and shown beside it. */
    public static class CloseIconProperty {
        private final boolean shown;
        private final String label;

        public CloseIconProperty(boolean shown, String label) {
            this.shown = shown;
            this.label = label;
        }

        public int getVisibility() {
            return shown ? View.VISIBLE : View.GONE;
        }

        public String label() {
            return label;
        }
    }
}
