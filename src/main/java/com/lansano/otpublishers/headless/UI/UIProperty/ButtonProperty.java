/*
 * Carries one banner button's configuration as immutable values. ButtonHelper reads the text and
 * visibility when it styles the button, then swaps between the plain and focused colour pairs as
 * focus changes. Any colour may be null, and ButtonHelper then falls back to black text on a
 * transparent background.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A banner button: text, colours plain and focused, whether it is shown, and whether it is drawn
 * as a link ("true"/"false").
 */
public class ButtonProperty {
    private final String text;
    private final String textColor;
    private final String backgroundColor;
    private final String focusedTextColor;
    private final String focusedBackgroundColor;
    private final boolean shown;
    /**
     * A string, not a boolean: "true", "false" or null, compared by whoever reads it.
     */
    private final String linkStyle;

    public ButtonProperty(@Nullable String text, @Nullable String textColor,
            @Nullable String backgroundColor, @Nullable String focusedTextColor,
            @Nullable String focusedBackgroundColor, boolean shown, @Nullable String linkStyle) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.focusedTextColor = focusedTextColor;
        this.focusedBackgroundColor = focusedBackgroundColor;
        this.shown = shown;
        this.linkStyle = linkStyle;
    }

    @Nullable
    public String text() {
        return text;
    }

    @Nullable
    public String textColor() {
        return textColor;
    }

    @Nullable
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Nullable
    public String getFocusedTextColor() {
        return focusedTextColor;
    }

    @Nullable
    public String getFocusedBackgroundColor() {
        return focusedBackgroundColor;
    }

    /** View.VISIBLE when shown, else View.GONE. */
    public int visibility() {
        // GONE rather than INVISIBLE, so a hidden button gives up its layout space too;
        // applyButtonStyle hands this straight to setVisibility.
        return shown ? View.VISIBLE : View.GONE;
    }

    @Nullable
    public String getLinkStyle() {
        return linkStyle;
    }
}
