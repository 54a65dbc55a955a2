/*
 * Stores the colour strings of a preference-center button, one text and background pair for the
 * plain state and one for focus, and returns them unchanged; any of them may be null.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.Nullable;

/**
 * A preference-center button's colours, plain and focused.
 */
public class PcButtonProperty {
    private final String textColor;
    private final String backgroundColor;
    private final String focusTextColor;
    private final String focusBackgroundColor;

    /**
     * The four arguments share one type, so swapped arguments still compile and only show the
     * wrong colours; keep the getters' order of text, background, focus text, focus background.
     */
    public PcButtonProperty(@Nullable String textColor, @Nullable String backgroundColor,
            @Nullable String focusTextColor, @Nullable String focusBackgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.focusTextColor = focusTextColor;
        this.focusBackgroundColor = focusBackgroundColor;
    }

    @Nullable
    public String getTextColor() {
        return textColor;
    }

    @Nullable
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Nullable
    public String getFocusTextColor() {
        return focusTextColor;
    }

    @Nullable
    public String getFocusBackgroundColor() {
        return focusBackgroundColor;
    }
}
