package com.lansano.otpublishers.headless.cmp.ui;

import android.graphics.Color;

import androidx.annotation.Nullable;

/**
 * Colour strings from the configuration ("#RRGGBB", "#AARRGGBB", ...) to colour ints.
 */
public final class ColorHelper {
    private ColorHelper() { }

    /** The parsed colour, or the default when the string is null, empty or unparsable. */
    public static int parseOrDefault(int defaultColor, @Nullable String color) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
