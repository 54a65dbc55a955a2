package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.Nullable;

/**
 * A text of the banner: its (HTML) text, colour, and whether it is shown ("true"/"false").
 */
public class OTTextProperty {
    private final String text;
    private final String textColor;
    private final String show;

    public OTTextProperty(@Nullable String text, @Nullable String textColor, @Nullable String show) {
        this.text = text;
        this.textColor = textColor;
        this.show = show;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getTextColor() {
        return textColor;
    }

    @Nullable
    public String getShow() {
        return show;
    }
}
