/*
 * Tests start from the banner the SDK shows on the fixture's activity, then follow manage
 * preferences into the preference center and its detail, or the vendor list link into the vendor
 * list. They check rows, focus, recorded events and stored consents. openCenter clears the events
 * after the banner is up, so each list begins with the center's show event, which the later checks
 * skip with subList(1, ...).
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.pc;

import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.back;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.row;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.select;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPcDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The banner's manage preferences and vendor list, the preference center and its detail, as the SDK joins them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCenterFlowTest {
    /**
     * The order the consents helper reads and the expected lists follow.
     */
    private static final List<String> GROUPS = Arrays.asList("essential", "analytics", "advertising", "personalised-ads");

    private PcFixture fixture;

    private DialogFragment openCenter() throws Exception {
        fixture = new PcFixture(c -> { });
        fixture.sdk.showBannerUI(fixture.activity);
        // Keeps only the events from pressing manage preferences onward.
        fixture.events.clear();
        select(fixture.activity.findViewById(R.id.tv_btn_manage_pref));
        return (DialogFragment) fixture.activity.getSupportFragmentManager().findFragmentByTag("TvPreferenceCenterFragment");
    }

    private List<Integer> consents() {
        Integer[] out = new Integer[GROUPS.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = fixture.sdk.getPurposeConsentLocal(GROUPS.get(i));
        }
        return Arrays.asList(out);
    }

    @Test
    public void managePreferencesOpensTheCenterWithTheTopLevelGroups() throws Exception {
        DialogFragment center = openCenter();
        // Only the three top-level groups appear, followed by the three action rows;
        // personalised-ads, a child, is not a row.
        assertEquals(Arrays.asList("Essential", "Analytics", "Advertising", "Allow All", "Reject All", "Confirm My Choices"),
                texts(center));
        assertTrue(row(center, "Essential").isFocused());
        // Exactly one event remains after clearing: the show event.
        assertEquals(1, fixture.events.size());
        assertTrue(fixture.events.get(0).startsWith("onShowPreferenceCenter"));
    }

    @Test
    public void detailChoiceIsReportedAndConfirmSavesIt() throws Exception {
        DialogFragment center = openCenter();
        select(row(center, "Advertising"));
        // The detail opened from the center is the center's first child fragment, and its consent
        // row has focus on opening.
        TvPcDetailFragment detail = (TvPcDetailFragment) center.getChildFragmentManager().getFragments().get(0);
        View consentRow = PcFixture.view(detail, R.id.ot_tv_detail_consent_layout);
        assertTrue(consentRow.isFocused());
        select(consentRow);
        back(detail.requireDialog());
        assertFalse(detail.isAdded());
        select(row(center, "Confirm My Choices"));
        // The detail's consent change reaches the events only alongside confirm, then the hide and
        // dismiss events with PC_CONFIRM.
        assertEquals(Arrays.asList("onPreferenceCenterPurposeConsentChanged[advertising, 1]",
                "onPreferenceCenterConfirmChoices()", "onHidePreferenceCenter()", "allSDKViewsDismissed[PC_CONFIRM]"),
                fixture.events.subList(1, fixture.events.size()));
        // Advertising and personalised-ads end at 1 while analytics stays 0.
        assertEquals(Arrays.asList(1, 0, 1, 1), consents());
        assertFalse(center.isAdded());
    }

    @Test
    public void allowAllSavesEveryGroupOn() throws Exception {
        select(row(openCenter(), "Allow All"));
        // After the show event come accept all, hide and dismiss with PC_ALLOW_ALL, and all four
        // groups end at 1.
        assertEquals(Arrays.asList("onPreferenceCenterAcceptAll()", "onHidePreferenceCenter()",
                "allSDKViewsDismissed[PC_ALLOW_ALL]"), fixture.events.subList(1, 4));
        assertEquals(Arrays.asList(1, 1, 1, 1), consents());
    }

    @Test
    public void bannerVendorListShowsEveryVendor() throws Exception {
        fixture = new PcFixture(c -> { });
        fixture.sdk.showBannerUI(fixture.activity);
        select(fixture.activity.findViewById(R.id.tv_btn_vendor_list_link));
        DialogFragment list = (DialogFragment) fixture.activity.getSupportFragmentManager().findFragmentByTag("OT_VENDOR_LIST");
        // The banner's list shows both vendors in order, under the "List of Partners" title.
        assertEquals(Arrays.asList("Metrics Co", "Ads Network"), texts(list));
        assertEquals("List of Partners", PcFixture.<TextView>view(list, R.id.ot_tv_list_title).getText().toString());
        // the focused row takes the configuration's focus colors
        TextView row = row(list, "Ads Network");
        // A focused row's background and text take the configuration's focus colors, checked as
        // ARGB values.
        row.requestFocus();
        assertEquals(Arrays.asList(0xFF2680C2, 0xFFFFFFFF), Arrays.asList(((ColorDrawable) row.getBackground()).getColor(),
                row.getCurrentTextColor()));
    }
}
