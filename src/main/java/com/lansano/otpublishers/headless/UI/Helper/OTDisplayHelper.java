package com.lansano.otpublishers.headless.UI.Helper;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Showing the configuration's texts and sheets.
 */
public final class OTDisplayHelper {
    private OTDisplayHelper() { }

    /** The text as HTML (links stay links); null shows nothing. */
    public static void setHtmlText(Context context, TextView textView, @Nullable String html) {
        textView.setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        if (html != null && html.contains("href")) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Opens the sheet fully, at the screen's height, and fills its window's height with it. */
    public static void configureBottomSheet(FragmentActivity activity, BottomSheetDialog dialog) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.requestLayout();
        }
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        behavior.setPeekHeight(activity.getResources().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
