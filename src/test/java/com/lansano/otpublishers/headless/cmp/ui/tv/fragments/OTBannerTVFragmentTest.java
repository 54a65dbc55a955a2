/*
 * Tests present the TV consent banner through a ConsentFixture built from an edited served
 * configuration, then check the banner's text, visibility, focus and key handling. Each test's
 * lambda edits the configuration JSON before the banner is shown, and an empty lambda keeps the
 * default. The choose helper selects one control with the remote and checks two recorded
 * callbacks, callback(1, -1) and then callback(2, action). It also checks that the banner left no
 * fragments and is finishing, then returns a new SDK on that activity so a test can read back the
 * stored consent per group.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments;

import static net.elvetia.plugins.cmp.ConsentFixture.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;

import net.elvetia.plugins.cmp.CMPNativeActivity;
import net.elvetia.plugins.cmp.ConsentFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The TV banner as CMPNativeActivity shows it, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class OTBannerTVFragmentTest {
    /**
     * Sixty copies of a line joined by "<br>"; with it the description overflows, which the focus
     * and scrolling tests depend on.
     */
    private static final String LONG_TEXT = String.join("<br>", Collections.nCopies(60, "A line of text"));
    /**
     * Every test, directly or through choose, must assign this before it ends, since stopServer
     * stops it unconditionally.
     */
    private ConsentFixture fixture;

    /**
     * A test that builds a second fixture stops the first one itself; only the last one is stopped
     * here.
     */
    @After
    public void stopServer() throws Exception {
        fixture.stop();
    }

    @Test
    public void showsTheServedBannerBesideItsButtonsWithFocusOnAcceptAll() throws Exception {
        fixture = new ConsentFixture(c -> { });
        CMPNativeActivity banner = fixture.presentIfRequired();

        assertEquals("Your privacy", text(banner, R.id.tv_banner_title));
        assertEquals("You can change your choices at any time from the settings menu.",
                text(banner, R.id.tv_banner_additional_desc_after_desc));
        // In the default layout the IAB title, progress bar and bottom button row are hidden, and
        // the reject button's parent confirms that the buttons sit in the right-hand column.
        assertEquals(View.GONE, banner.findViewById(R.id.tv_banner_iab_title).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_progress_bar).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_button_layout_bottom).getVisibility());
        assertEquals(R.id.tv_button_layout_right, ((View) banner.findViewById(R.id.tv_btn_reject).getParent()).getId());
        assertEquals("List of Partners", text(banner, R.id.tv_btn_vendor_list_link));
        assertEquals("Continue without accepting", text(banner, R.id.tv_btn_close_text));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.tv_banner_close).getVisibility());
        assertEquals("Close", text(banner, R.id.tv_close_icon_text));
        // Only the QR code's type is checked: a BitmapDrawable, not its content.
        assertTrue(((ImageView) banner.findViewById(R.id.tv_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertEquals("QR code: Scan to read our privacy policy",
                banner.findViewById(R.id.tv_qr_code_layout).getContentDescription());
        // Initial focus is expected on accept all, found through the window's decor view.
        assertEquals(R.id.tv_btn_accept, banner.getWindow().getDecorView().findFocus().getId());
        ImageView logo = banner.findViewById(R.id.tv_banner_logo);
        // The logo is set later than the rest, so the test waits until it is a bitmap before
        // reading its width of 96.
        fixture.await(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, logo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void rejectAllSavesEveryGroupOffButTheAlwaysActiveOne() throws Exception {
        // Reject all closes with action 0; the four consents read back as 1, 0, 0, 0, so only
        // essential stays on, and advertising's legitimate interest is written 0.
        OTPublishersHeadlessSDK sdk = choose(R.id.tv_btn_reject, 0);
        assertEquals(Arrays.asList(1, 0, 0, 0), consents(sdk));
        assertEquals(0, sdk.getPurposeLegitInterestLocal("advertising"));
    }

    @Test
    public void closeIconSavesTheDefaults() throws Exception {
        // The close icon closes with action -1, as the close text does below; unlike reject,
        // advertising's legitimate interest stays 1.
        OTPublishersHeadlessSDK sdk = choose(R.id.tv_banner_close, -1);
        assertEquals(Arrays.asList(1, 0, 0, 0), consents(sdk));
        assertEquals(1, sdk.getPurposeLegitInterestLocal("advertising"));
    }

    @Test
    public void closeTextSavesTheDefaults() throws Exception {
        OTPublishersHeadlessSDK sdk = choose(R.id.tv_btn_close_text, -1);
        assertEquals(Arrays.asList(1, 0, 0, 0), consents(sdk));
        assertEquals(1, sdk.getPurposeLegitInterestLocal("advertising"));
    }

    // Rules

    @Test
    public void bottomLayoutMovesTheButtonsIntoTheRow() throws Exception {
        // With banner.buttonLayout set to "bottom", both the accept button and the vendor list
        // link must sit in the bottom row, which becomes visible.
        fixture = new ConsentFixture(c -> c.getJSONObject("banner").put("buttonLayout", "bottom"));
        CMPNativeActivity banner = fixture.presentIfRequired();
        View row = banner.findViewById(R.id.tv_button_layout_bottom);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(row, banner.findViewById(R.id.tv_btn_accept).getParent());
        assertEquals(row, banner.findViewById(R.id.tv_btn_vendor_list_link).getParent());
    }

    @Test
    public void leftFromASideButtonEntersTheTextOnlyWhenItOverflows() throws Exception {
        fixture = new ConsentFixture(c -> { });
        // With the default short description, left from accept points at accept itself, so focus
        // stays put.
        assertEquals(R.id.tv_btn_accept, fixture.presentIfRequired().findViewById(R.id.tv_btn_accept).getNextFocusLeftId());
        // Stopped here because the field is reassigned next, and stopServer only stops the last
        // fixture.
        fixture.stop();

        // With LONG_TEXT the description overflows, and left from accept now points at the
        // redirector view instead.
        fixture = new ConsentFixture(c -> c.getJSONObject("banner").getJSONObject("description").put("text", LONG_TEXT));
        assertEquals(R.id.tv_moving_focus_from_button,
                fixture.presentIfRequired().findViewById(R.id.tv_btn_accept).getNextFocusLeftId());
    }

    @Test
    public void closeControlsAndQrCodeHideAsConfigured() throws Exception {
        // Three switches: the close icon off, the close text emptied with linkStyle "false", and
        // the banner's QR entry in flags.qrCode off.
        fixture = new ConsentFixture(c -> {
            c.getJSONObject("banner").getJSONObject("close").put("showIcon", false)
                    .getJSONObject("text").put("text", "").put("linkStyle", "false");
            // The QR code's own flag stays on; the banner's QR switch is off.
            c.getJSONObject("flags").getJSONObject("qrCode").put("OT_BANNER", false);
        });
        CMPNativeActivity banner = fixture.presentIfRequired();
        assertEquals(View.GONE, banner.findViewById(R.id.tv_close_layout).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_btn_close_text).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_qr_code_layout).getVisibility());
    }

    @Test
    public void onlyASelectPressOnKeyUpActs() throws Exception {
        fixture = new ConsentFixture(c -> { });
        CMPNativeActivity banner = fixture.presentIfRequired();
        // None of these three acts: a select key on key down only, a left key up and a BUTTON_A
        // key up.
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // Awaiting an always-true condition puts one await pass before the calls are read; only
        // the callback from showing, callback(1, -1), is there.
        fixture.await(() -> true);
        assertEquals(Arrays.asList(callback(1, -1)), fixture.calls);

        // ENTER on key up counts as select, and with focus moved to reject it yields action 0, as
        // rejectAllSaves expects.
        banner.findViewById(R.id.tv_btn_reject).requestFocus();
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(callback(2, 0), fixture.nextCall());
    }

    @Test
    public void aScreenReaderFocusingTheScrolledTextLeavesTheFocusOnIt() throws Exception {
        fixture = new ConsentFixture(c -> c.getJSONObject("banner").getJSONObject("description").put("text", LONG_TEXT));
        View text = fixture.presentIfRequired().findViewById(R.id.tv_banner_scroll_view);
        // Scrolls the overflowing text forward, lets one second of main-looper time pass, then
        // asks for accessibility focus, which must stay on the scroll view.
        assertTrue(text.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null));
        assertTrue(text.isFocused());
    }

    @Test
    public void aBannerKeptAcrossAConfigurationChangeWorksInTheNewActivity() throws Exception {
        fixture = new ConsentFixture(c -> c.getJSONObject("banner").getJSONObject("description").put("text", LONG_TEXT));
        // The presented banner is not used further; the checks run on a separately created
        // OTBannerTVFragment in a plain FragmentActivity.
        fixture.presentIfRequired();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        OTBannerTVFragment banner = new OTBannerTVFragment();
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, banner).commitNow();
        fixture.await(() -> true);

        // recreate() destroys and rebuilds the host, and the same fragment object must be attached
        // to the new activity.
        FragmentActivity again = host.recreate().get();
        fixture.await(() -> true);
        // The view's context is a wrapper, so its base context is compared by identity with the
        // new activity.
        assertSame(again, ((ContextWrapper) banner.requireView().getContext()).getBaseContext());
        // Left from a side button, through the redirector, into the new view's text.
        again.findViewById(again.findViewById(R.id.tv_btn_accept).getNextFocusLeftId()).requestFocus();
        fixture.await(() -> true);
        // Requesting focus on the redirector must land focus on the description text of the
        // recreated view.
        assertEquals(R.id.tv_banner_desc, again.getWindow().getDecorView().findFocus().getId());
    }

    /** Selects the banner control with the remote; the banner closes with the button action. */
    private OTPublishersHeadlessSDK choose(int viewId, int buttonAction) throws Exception {
        // A default configuration; viewId is selected on the remote, and buttonAction is the
        // action the second callback must carry.
        fixture = new ConsentFixture(c -> { });
        CMPNativeActivity banner = fixture.presentIfRequired();
        fixture.select(banner, viewId);
        assertEquals(Arrays.asList(callback(1, -1), callback(2, buttonAction)), fixture.calls);
        assertTrue(banner.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(banner.isFinishing());
        return new OTPublishersHeadlessSDK(banner);
    }

    /**
     * The order is fixed as essential, analytics, advertising, personalised-ads, so a result of 1,
     * 0, 0, 0 means only essential is consented.
     */
    private static List<Integer> consents(OTPublishersHeadlessSDK sdk) {
        return Arrays.asList(sdk.getPurposeConsentLocal("essential"), sdk.getPurposeConsentLocal("analytics"),
                sdk.getPurposeConsentLocal("advertising"), sdk.getPurposeConsentLocal("personalised-ads"));
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView.
     */
    private static String text(CMPNativeActivity banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }
}
