/*
 * Tests check the rules of the TV purpose detail: each opens a TvPcDetailFragment on one group of
 * an edited default configuration and presses its rows with the remote. They then read consent and
 * legitimate interest back from the SDK, so they see what the detail wrote, not only what its
 * boxes show. When the detail closes, by back key or back button row, it reports one
 * "mode,consent,li" string into fixture.reports. In the cases below, mode 1 follows a consent
 * change alone, 2 a legitimate interest change alone, 3 both, and 0 no change.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.pc;

import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.back;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.select;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.texts;
import static com.lansano.otpublishers.headless.cmp.ui.tv.pc.PcFixture.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPcDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules the purpose detail rests on. */
@RunWith(RobolectricTestRunner.class)
public class PcDetailRulesTest {

    /**
     * The first child of the third group in domainData.groups, which these tests read back as
     * personalised-ads under advertising.
     */
    private static JSONObject child(JSONObject configuration) throws Exception {
        return configuration.getJSONObject("domainData").getJSONArray("groups").getJSONObject(2)
                .getJSONArray("children").getJSONObject(0);
    }

    private static int visibility(DialogFragment detail, int id) {
        return view(detail, id).getVisibility();
    }

    /**
     * Fails with a ClassCastException if the id is not a CheckBox.
     */
    private static boolean checked(DialogFragment detail, int id) {
        return ((CheckBox) view(detail, id)).isChecked();
    }

    @Test
    public void checkBoxAndOptInOptOutModes() throws Exception {
        PcFixture fixture = new PcFixture(c -> { });
        TvPcDetailFragment detail = fixture.openDetail("analytics");
        // In the default toggle mode only the consent checkbox shows, and selecting its row stores
        // consent 1.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), Arrays.asList(visibility(detail, R.id.ot_tv_detail_consent_cb),
                visibility(detail, R.id.ot_tv_detail_opt_in_cb), visibility(detail, R.id.ot_tv_detail_opt_out_cb)));
        select(view(detail, R.id.ot_tv_detail_consent_layout));
        assertEquals(Arrays.asList(true, 1), Arrays.asList(checked(detail, R.id.ot_tv_detail_consent_cb), fixture.sdk.getPurposeConsentLocal("analytics")));

        // With tvPreferenceCenter.toggleMode false the opt-in and opt-out pair shows instead,
        // opt-out checked at first.
        fixture = new PcFixture(c -> c.optJSONObject("tvPreferenceCenter").put("toggleMode", false));
        detail = fixture.openDetail("analytics");
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, false, true), Arrays.asList(visibility(detail, R.id.ot_tv_detail_consent_cb),
                visibility(detail, R.id.ot_tv_detail_opt_in_cb), checked(detail, R.id.ot_tv_detail_opt_in_cb), checked(detail, R.id.ot_tv_detail_opt_out_cb)));
        // The consent row picks opt-in and writes consent 1.
        select(view(detail, R.id.ot_tv_detail_consent_layout));
        assertEquals(Arrays.asList(true, false, 1), Arrays.asList(checked(detail, R.id.ot_tv_detail_opt_in_cb),
                checked(detail, R.id.ot_tv_detail_opt_out_cb), fixture.sdk.getPurposeConsentLocal("analytics")));
        // opt-out writes consent off; pressing the side already chosen changes nothing
        select(view(detail, R.id.ot_tv_detail_li_layout));
        // A second press on the side already chosen must leave boxes and stored consent as they
        // are.
        select(view(detail, R.id.ot_tv_detail_li_layout));
        assertEquals(Arrays.asList(false, true, 0), Arrays.asList(checked(detail, R.id.ot_tv_detail_opt_in_cb),
                checked(detail, R.id.ot_tv_detail_opt_out_cb), fixture.sdk.getPurposeConsentLocal("analytics")));
        back(detail.requireDialog());
        // Only one report, made on close: mode 1 with consent false, because only consent moved.
        assertEquals(Arrays.asList("1,false,false"), fixture.reports);
    }

    @Test
    public void changeModesReportedOnBackOrTheBackButton() throws Exception {
        List<int[]> presses = Arrays.asList(new int[]{R.id.ot_tv_detail_consent_layout},
                new int[]{R.id.ot_tv_detail_consent_layout, R.id.ot_tv_detail_li_layout},
                new int[]{R.id.ot_tv_detail_li_layout},
                new int[]{R.id.ot_tv_detail_li_layout, R.id.ot_tv_detail_consent_layout});
        // Even indices leave by the back key and odd ones by the back button row; cases 1 and 3
        // show that mode 3 does not depend on which row was pressed first.
        List<String> expected = Arrays.asList("1,true,false", "3,true,true", "2,false,true", "3,true,true");
        for (int i = 0; i < presses.size(); i++) {
            PcFixture fixture = new PcFixture(c -> { });
            TvPcDetailFragment detail = fixture.openDetail("analytics");
            for (int id : presses.get(i)) {
                select(view(detail, id));
            }
            if (i % 2 == 0) {
                back(detail.requireDialog());
            } else {
                select(view(detail, R.id.ot_tv_detail_back));
            }
            assertEquals(Arrays.asList(expected.get(i)), fixture.reports);
            // Either way out removes the detail.
            assertFalse(detail.isAdded());
        }
    }

    @Test
    public void consentAndLegitimateInterestPropagateBetweenParentAndChildren() throws Exception {
        // The child gets legitimate interest status 0 and is made non-IAB, unlike the default
        // child in iabPurposeSkipsTheGroupConsentHelper.
        PcFixture fixture = new PcFixture(c -> child(c).put("legIntStatus", 0).put("isIabPurpose", false));
        TvPcDetailFragment parent = fixture.openDetail("advertising");
        // Parent consent on, then parent legitimate interest toggled: the child ends with
        // legitimate interest 0 and consent 1.
        select(view(parent, R.id.ot_tv_detail_consent_layout));
        select(view(parent, R.id.ot_tv_detail_li_layout));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(fixture.sdk.getPurposeLegitInterestLocal("personalised-ads"),
                fixture.sdk.getPurposeConsentLocal("personalised-ads")));
        RecyclerView subgroups = view(parent, R.id.ot_tv_detail_subgroup_list);
        CheckBox childBox = subgroups.getChildAt(0).findViewById(R.id.ot_tv_subgroup_cb);
        assertTrue(childBox.isChecked());
        // the subgroup row writes the child, and the child's change reaches the parent and its box
        select(subgroups.getChildAt(0));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(fixture.sdk.getPurposeConsentLocal("personalised-ads"),
                fixture.sdk.getPurposeConsentLocal("advertising")));
        assertFalse(checked(parent, R.id.ot_tv_detail_consent_cb));
        back(parent.requireDialog());

        TvPcDetailFragment child = fixture.openDetail("personalised-ads");
        // From the child's own detail, turning legitimate interest and consent on raises both
        // values on the parent to 1.
        select(view(child, R.id.ot_tv_detail_li_layout));
        select(view(child, R.id.ot_tv_detail_consent_layout));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(fixture.sdk.getPurposeLegitInterestLocal("advertising"),
                fixture.sdk.getPurposeConsentLocal("advertising")));
    }

    @Test
    public void openingAParentWhoseLegitimateInterestIsOnWritesAndReportsNothing() throws Exception {
        PcFixture fixture = new PcFixture(c -> child(c).put("legIntStatus", 0).put("isIabPurpose", false));
        TvPcDetailFragment parent = fixture.openDetail("advertising");
        // The parent opens with its legitimate interest box checked while the child's stored value
        // is 0.
        assertTrue(checked(parent, R.id.ot_tv_detail_li_cb));
        back(parent.requireDialog());
        // Merely opening and closing writes nothing to the child, and the report is mode 0.
        assertEquals(0, fixture.sdk.getPurposeLegitInterestLocal("personalised-ads"));
        assertEquals(Arrays.asList("0,false,true"), fixture.reports);
    }

    @Test
    public void iabPurposeSkipsTheGroupConsentHelper() throws Exception {
        PcFixture fixture = new PcFixture(c -> { });
        // With the default IAB child, child consent 1 leaves the parent's consent at 0.
        select(view(fixture.openDetail("personalised-ads"), R.id.ot_tv_detail_consent_layout));
        assertEquals(Arrays.asList(1, 0), Arrays.asList(fixture.sdk.getPurposeConsentLocal("personalised-ads"),
                fixture.sdk.getPurposeConsentLocal("advertising")));
    }

    @Test
    public void legitimateInterestRowShowsOnlyForGroupsWithIt() throws Exception {
        PcFixture fixture = new PcFixture(c -> { });
        assertEquals(View.VISIBLE, visibility(fixture.openDetail("analytics"), R.id.ot_tv_detail_li_layout));
        assertEquals(View.GONE, visibility(fixture.openDetail("personalised-ads"), R.id.ot_tv_detail_li_layout));
    }

    @Test
    public void vendorListIsFilteredByThePurpose() throws Exception {
        // The first vendor is made an IAB vendor; the detail's vendor list then shows only "Ads
        // Network" for this purpose.
        PcFixture fixture = new PcFixture(c -> c.getJSONArray("vendors").getJSONObject(0).put("isIabVendor", true));
        TvPcDetailFragment detail = fixture.openDetail("personalised-ads");
        select(view(detail, R.id.ot_tv_detail_vendor_list_btn));
        assertEquals(Arrays.asList("Ads Network"),
                texts((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("OT_VENDOR_LIST")));
    }

    @Test
    public void sdkListAndIllustrationsShowTheGroups() throws Exception {
        PcFixture fixture = new PcFixture(c -> { });
        TvPcDetailFragment detail = fixture.openDetail("advertising");
        select(view(detail, R.id.ot_tv_detail_sdk_list_btn));
        assertEquals(Arrays.asList("Ads SDK"), texts((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("OT_SDK_LIST")));
        select(view(detail, R.id.ot_tv_detail_illustrations_btn));
        // The illustrations screen has one row per entry in the group's illustrations array.
        assertEquals(fixture.group("advertising").getJSONArray("illustrations").length(),
                texts((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("right_docked_dialog")).size());
    }
}
