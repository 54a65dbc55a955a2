package com.lansano.otpublishers.headless.UI.Helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.PcButtonProperty;
import com.lansano.otpublishers.headless.cmp.ui.ColorHelper;

/**
 * Styling of the TV buttons from their properties, and the remote's key mapping.
 */
public final class ButtonHelper {
    /** The action code of a select press (DPAD_CENTER or ENTER, on key up). */
    public static final int ACTION_SELECT = 21;

    private ButtonHelper() { }

    /** ACTION_SELECT for a select press (DPAD_CENTER or ENTER) on key up; -1 for anything else. */
    public static int mapKeyEvent(int keyCode, KeyEvent event) {
        boolean select = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        return select && event.getAction() == KeyEvent.ACTION_UP ? ACTION_SELECT : -1;
    }

    /** Text, visibility and plain colours of a banner button. */
    public static void applyButtonStyle(ButtonProperty property, Button button) {
        button.setText(property.text());
        button.setVisibility(property.visibility());
        applyButtonFocusStyle(false, button, property);
    }

    /** The focused colours while the button has focus, else the plain ones. */
    public static void applyButtonFocusStyle(boolean hasFocus, Button button, @Nullable ButtonProperty property) {
        if (property == null) {
            return;
        }
        applyColors(button, hasFocus ? property.getFocusedTextColor() : property.textColor(),
                hasFocus ? property.getFocusedBackgroundColor() : property.getBackgroundColor());
    }

    /** A button drawn as an underlined link on the banner's background. */
    public static void applyLinkButtonStyle(Button button, @Nullable String textColor, @Nullable String backgroundColor) {
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        applyColors(button, textColor, backgroundColor);
    }

    public static void applyLinkButtonFocusStyle(boolean hasFocus, Button button, ButtonProperty property,
            @Nullable String textColor, @Nullable String backgroundColor) {
        if (hasFocus) {
            applyButtonFocusStyle(true, button, property);
        } else {
            applyLinkButtonStyle(button, textColor, backgroundColor);
        }
    }

    /**
     * The close icon: tinted with the given colour on a transparent background, or, selected,
     * tinted and backed with the property's focused colours.
     */
    public static void applyCloseIconStyle(boolean isSelected, ButtonProperty property, ImageButton icon,
            @Nullable String color) {
        String tint = isSelected ? property.getFocusedTextColor() : color;
        icon.setBackgroundColor(isSelected
                ? ColorHelper.parseOrDefault(Color.TRANSPARENT, property.getFocusedBackgroundColor())
                : Color.TRANSPARENT);
        icon.setImageTintList(ColorStateList.valueOf(ColorHelper.parseOrDefault(Color.GRAY, tint)));
    }

    /** Preference-center buttons: focused or plain colours; nothing without a button or property. */
    public static void applyButtonStyle(boolean hasFocus, @Nullable Button button, @Nullable PcButtonProperty property) {
        if (button == null || property == null) {
            return;
        }
        applyColors(button, hasFocus ? property.getFocusTextColor() : property.getTextColor(),
                hasFocus ? property.getFocusBackgroundColor() : property.getBackgroundColor());
    }

    /** The back icon: focused colours with focus, else the given tint on a transparent background. */
    public static void applyBackButtonStyle(boolean hasFocus, PcButtonProperty property, ImageButton button,
            String textColor) {
        button.setBackgroundColor(hasFocus
                ? ColorHelper.parseOrDefault(Color.TRANSPARENT, property.getFocusBackgroundColor())
                : Color.TRANSPARENT);
        String tint = hasFocus ? property.getFocusTextColor() : textColor;
        button.setImageTintList(ColorStateList.valueOf(ColorHelper.parseOrDefault(Color.GRAY, tint)));
    }

    /** "#RGB", "RRGGBB" and the like to "#RRGGBB" / "#AARRGGBB" as Color.parseColor takes it. */
    public static String normalizeColor(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 3 || hex.length() == 4) {
            StringBuilder doubled = new StringBuilder();
            for (char c : hex.toCharArray()) {
                doubled.append(c).append(c);
            }
            hex = doubled.toString();
        }
        return "#" + hex.toUpperCase();
    }

    public static void applyTextColor(TextView textView, String color) {
        textView.setTextColor(ColorHelper.parseOrDefault(Color.GRAY, color));
        textView.setLinkTextColor(ColorHelper.parseOrDefault(Color.GRAY, color));
    }

    private static void applyColors(TextView view, @Nullable String textColor, @Nullable String backgroundColor) {
        view.setTextColor(ColorHelper.parseOrDefault(Color.BLACK, textColor));
        view.setBackgroundColor(ColorHelper.parseOrDefault(Color.TRANSPARENT, backgroundColor));
    }
}
