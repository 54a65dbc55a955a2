/*
 * Drives CMPProvider's consent flow end to end through ConsentFixture. A local server serves the
 * consent configuration, the calls start CMPNativeActivity on the fixture's GameActivity, and each
 * native callback is captured as a line in fixture.calls. Tests present the banner, press its
 * buttons with the remote, then read the consent values CMPProvider reports. Every test builds its
 * own fixture, which resets CMPProvider's static SDK and status. The After hook stops the server
 * and resets them again.
 */
package net.elvetia.plugins.cmp;

import static net.elvetia.plugins.cmp.ConsentFixture.HANDLE;
import static net.elvetia.plugins.cmp.ConsentFixture.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CMPProviderTest {
    /**
     * Built inside each test because some tests edit the served configuration first; stopServer
     * needs it to be set.
     */
    private ConsentFixture fixture;

    @After
    public void stopServer() throws Exception {
        fixture.stop();
    }

    @Test
    public void presentIfRequiredFetchesTheConfigurationAndStartsTheBannerActivity() throws Exception {
        fixture = new ConsentFixture(c -> { });
        CMPProvider.presentPrivacyOptionsIfRequired(fixture.game, HANDLE);
        // The configuration fetch runs off the main looper, so the activity start is awaited
        // rather than checked at once.
        fixture.await(() -> shadowOf(fixture.game).peekNextStartedActivity() != null);

        assertEquals(CMPNativeActivity.class.getName(),
                shadowOf(fixture.game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HANDLE, CMPNativeActivity.cmpDialogCallback);
        assertEquals("Example Games", new OTPublishersHeadlessSDK(fixture.game).getConfiguration()
                .getJSONObject("domainData").getString("name"));
        // No callback yet: the presented callback only comes once the banner activity is created,
        // which this test never does.
        assertEquals(Collections.emptyList(), fixture.calls);
    }

    @Test
    public void presentAlwaysShowsOnceConsentIsGivenAndLaterCallsReuseTheStartedSdk() throws Exception {
        fixture = new ConsentFixture(c -> { });
        new OTPublishersHeadlessSDK(fixture.game).saveConsent("BANNER_ALLOW_ALL");
        CMPProvider.presentPrivacyOptions(fixture.game, HANDLE);
        fixture.startedBanner();
        // With the server gone, the second call can only start a banner by reusing the SDK started
        // by the first.
        fixture.server.stop();

        CMPProvider.presentPrivacyOptions(fixture.game, HANDLE);
        fixture.await(() -> shadowOf(fixture.game).peekNextStartedActivity() != null);
        // Only the first banner was created, so there is one presented callback and no failure
        // report.
        assertEquals(Arrays.asList(callback(1, -1)), fixture.calls);
    }

    @Test
    public void bannerActivityReportsPresentedThenClosedByUserWithAcceptAllAndFinishes() throws Exception {
        fixture = new ConsentFixture(c -> { });
        CMPNativeActivity banner = fixture.presentIfRequired();
        // Creating the banner activity alone sends state 1 with no button action (-1).
        assertEquals(Arrays.asList(callback(1, -1)), fixture.calls);

        fixture.select(banner, R.id.tv_btn_accept);
        // Accept closes with state 2 and button action 1; reject gives action 0 instead.
        assertEquals(Arrays.asList(callback(1, -1), callback(2, 1)), fixture.calls);
        assertTrue(banner.isFinishing());
    }

    @Test
    public void eachShowingReportsPresentedOnceAndClosedByUserTheButtonOnScreen() throws Exception {
        fixture = new ConsentFixture(c -> { });
        fixture.select(fixture.presentIfRequired(), R.id.tv_btn_accept);
        fixture.banner.pause().stop().destroy();
        CMPProvider.presentPrivacyOptions(fixture.game, HANDLE);
        CMPNativeActivity again = fixture.startedBanner();
        // fixture.banner now drives the second banner. Bringing it back after a stop counts as a
        // fresh showing, hence two (1, -1) in a row below.
        fixture.banner.pause().stop().restart().resume();
        fixture.await(() -> true);

        fixture.select(again, R.id.tv_btn_reject);
        assertEquals(Arrays.asList(callback(1, -1), callback(2, 1), callback(1, -1), callback(1, -1),
                callback(2, 0)), fixture.calls);
    }

    @Test
    public void bannerActivityOnAnSdkWhoseStartFailedShowsNothingAndLogsTheError() throws Exception {
        fixture = new ConsentFixture(c -> { });
        fixture.server.stop();
        CMPProvider.presentPrivacyOptions(fixture.game, HANDLE);
        // State 4 reports the failed start when the configuration can't be fetched.
        assertEquals(callback(4, -1), fixture.nextCall());

        System.setProperty("consent.server.url", fixture.server.start().url());
        // With the server serving again, this call still brings up a banner with no controls,
        // sends no callback, and leaves an error in the SDK's log.
        CMPProvider.presentPrivacyOptions(fixture.game, HANDLE);
        CMPNativeActivity banner = fixture.startedBanner();
        assertNull(banner.findViewById(R.id.tv_btn_accept));
        assertEquals(Arrays.asList(callback(4, -1)), fixture.calls);
        assertTrue(ShadowLog.getLogsForTag("OTPublishersHeadlessSDK").stream()
                .anyMatch(log -> log.type == android.util.Log.ERROR && log.msg.startsWith("showBannerUI")));
    }

    @Test
    public void readOutsFollowAcceptAll() throws Exception {
        fixture = new ConsentFixture(c -> { });
        fixture.select(fixture.presentIfRequired(), R.id.tv_btn_accept);

        assertTrue(CMPProvider.isConsented());
        assertTrue(CMPProvider.validateOTGoogleConsentData());
        // Accept all grants each of the four Google consent signals.
        assertEquals(Arrays.asList(1, 1, 1, 1), googleStatuses());
    }

    @Test
    public void domainGroupDataIsTheServedDomainData() throws Exception {
        fixture = new ConsentFixture(c -> c.getJSONObject("domainData").put("name", "Served"));
        // Empty before any presentation, since the fixture left no SDK started.
        assertEquals("", CMPProvider.getDomainGroupData());
        fixture.presentIfRequired();

        JSONObject data = new JSONObject(CMPProvider.getDomainGroupData());
        assertEquals("Served", data.getString("name"));
        JSONArray groups = data.getJSONArray("groups");
        assertEquals(3, groups.length());
        // Groups come back in the served order, with advertising third.
        assertEquals("advertising", groups.getJSONObject(2).getString("groupId"));
    }

    @Test
    public void sdkStatusFollowsTheGroupHoldingTheSdkOnceConsentIsSaved() throws Exception {
        fixture = new ConsentFixture(c -> { });
        CMPNativeActivity banner = fixture.presentIfRequired();
        // -1 while no consent has been saved, even for a known SDK.
        assertEquals(-1, CMPProvider.getOTConsentStatusForSDK("ads"));

        fixture.select(banner, R.id.tv_btn_reject);
        assertEquals(0, CMPProvider.getOTConsentStatusForSDK("ads"));
        // crash-reports stays granted through reject all, and a name found in no group stays -1.
        assertEquals(1, CMPProvider.getOTConsentStatusForSDK("crash-reports"));
        assertEquals(-1, CMPProvider.getOTConsentStatusForSDK("no-such-sdk"));
    }

    @Test
    public void setupFirebaseAnalyticsSwitchesCollection() throws Exception {
        fixture = new ConsentFixture(c -> { });
        SharedPreferences measurement =
                fixture.game.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        CMPProvider.setupFirebaseAnalytics(fixture.game, false);
        // Each check reads with the opposite default, so it only passes once the key has actually
        // been written with the wanted value.
        fixture.await(() -> !measurement.getBoolean("measurement_enabled", true));
        CMPProvider.setupFirebaseAnalytics(fixture.game, true);
        fixture.await(() -> measurement.getBoolean("measurement_enabled", false));
    }

    // Rules

    @Test
    public void notRequiredOnceConsentIsSavedWithTheCacheRefreshed() throws Exception {
        fixture = new ConsentFixture(c -> { });
        // Saved straight through the SDK, so CMPProvider's cached status, reset by the fixture,
        // does not know of it yet.
        new OTPublishersHeadlessSDK(fixture.game).saveConsent("BANNER_CLOSE");
        assertFalse(CMPProvider.isConsented());

        CMPProvider.presentPrivacyOptionsIfRequired(fixture.game, HANDLE);
        // State 3 marks the not-required outcome. The check also refreshes the cache, so
        // isConsented turns true and no banner starts.
        assertEquals(callback(3, -1), fixture.nextCall());
        assertTrue(CMPProvider.isConsented());
        assertNull(shadowOf(fixture.game).getNextStartedActivity());
    }

    @Test
    public void failedWhenTheConfigurationCannotBeFetched() throws Exception {
        fixture = new ConsentFixture(c -> { });
        // A path the server doesn't serve fails the fetch, just as the unreachable server does
        // below.
        System.setProperty("consent.server.url", fixture.server.url() + "/elsewhere");
        CMPProvider.presentPrivacyOptionsIfRequired(fixture.game, HANDLE);
        assertEquals(callback(4, -1), fixture.nextCall());

        fixture.server.stop();
        CMPProvider.presentPrivacyOptionsIfRequired(fixture.game, HANDLE);
        assertEquals(callback(4, -1), fixture.nextCall());
    }

    @Test
    public void googleStatusesFollowTheMappedGroupsAndRejectAllDenies() throws Exception {
        fixture = new ConsentFixture(c -> c.getJSONObject("googleConsentMode")
                .put("adStorage", "essential").put("adUserData", "no-such-group"));
        CMPNativeActivity banner = fixture.presentIfRequired();
        assertFalse(CMPProvider.validateOTGoogleConsentData());

        fixture.select(banner, R.id.tv_btn_reject);
        // Index 0 is the presented callback; index 1 is the close with button action 0 from reject
        // all.
        assertEquals(callback(2, 0), fixture.calls.get(1));
        assertTrue(CMPProvider.isConsented());
        // adStorage: always active; adUserData: unknown group; the others rejected.
        assertEquals(Arrays.asList(1, -1, 0, 0), googleStatuses());
    }

    /**
     * Collects the four Google consent statuses in a fixed order so one assertion can compare them
     * all.
     */
    private static java.util.List<Integer> googleStatuses() {
        return Arrays.asList(CMPProvider.getAdStorageConsentStatus(), CMPProvider.getAdUserDataConsentStatus(),
                CMPProvider.getAdPersonalizationConsentStatus(), CMPProvider.getAnalyticsStorageConsentStatus());
    }
}
