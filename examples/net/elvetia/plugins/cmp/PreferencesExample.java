package net.elvetia.plugins.cmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epicgames.unreal.GameActivity;
import com.epicgames.unreal.NativeCalls;
import com.lansano.otpublishers.headless.Public.OTEventListener;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPreferenceCenterFragment;

import net.elvetia.stubs.ConsentConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The engine's part of the preference-center flow: asks for the privacy options with the
 * configuration server stand-in running, then with the remote on the banner activity Android
 * starts: Manage Preferences, the Advertising group, select on its consent row, Back to leave the
 * sheet, Confirm My Choices. Prints the detail's report to its action listener, the event-listener
 * calls, each nativeCMPCallback, and the groups' and Google statuses after.
 * Run: mvn -B -q test -Dtest=PreferencesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesExample {
    private static final long HANDLE = 7002;

    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ConsentConfigServer server = new ConsentConfigServer(ConsentConfigServer.defaultConfiguration()).start();
        System.setProperty("consent.server.url", server.url());
        try {
            CMPProvider.presentPrivacyOptions(game, HANDLE);
            for (int i = 0; i < 500 && shadowOf(game).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent intent = shadowOf(game).getNextStartedActivity();
            CMPNativeActivity banner = Robolectric.buildActivity(CMPNativeActivity.class, intent).setup().get();
            OTPublishersHeadlessSDK sdk = CMPNativeActivity.oneTrustSDK;
            // The SDK tells only the listener added last: this one prints each event and passes it on to the activity's.
            OTEventListener activityListener = sdk.getEventListeners().get(0);
            sdk.addEventListener((OTEventListener) Proxy.newProxyInstance(OTEventListener.class.getClassLoader(),
                    new Class<?>[]{OTEventListener.class}, (proxy, method, args) -> {
                        System.out.println("event: " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                        return method.invoke(activityListener, args);
                    }));
            take();

            press(banner.findViewById(R.id.tv_btn_manage_pref), banner.getWindow().getDecorView());
            DialogFragment center = (DialogFragment) banner.getSupportFragmentManager()
                    .findFragmentByTag(TvPreferenceCenterFragment.class.getSimpleName());
            press(row(center, "Advertising"), center.requireDialog());
            DialogFragment detail = (DialogFragment) center.getChildFragmentManager().getFragments().get(0);
            Dialog sheet = detail.requireDialog();
            press(sheet.getCurrentFocus(), sheet);
            System.out.println("key: back");
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TvPreferenceCenterFragment.LOG_TAG)) {
                System.out.println("action listener: " + item.msg);
            }
            press(row(center, "Confirm My Choices"), center.requireDialog());
            take();

            for (String group : new String[]{"essential", "analytics", "advertising", "personalised-ads"}) {
                System.out.println(group + ": consent " + sdk.getPurposeConsentLocal(group)
                        + ", legitimate interest " + sdk.getPurposeLegitInterestLocal(group));
            }
            System.out.println("isConsented: " + CMPProvider.isConsented()
                    + ", adStorage: " + CMPProvider.getAdStorageConsentStatus()
                    + ", adUserData: " + CMPProvider.getAdUserDataConsentStatus()
                    + ", adPersonalization: " + CMPProvider.getAdPersonalizationConsentStatus()
                    + ", analyticsStorage: " + CMPProvider.getAnalyticsStorageConsentStatus()
                    + "; banner activity finishing: " + banner.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("consent.server.url");
        }
    }

    /** Focus on the view, then select (down, up) on the remote, through the window that holds it. */
    private static void press(View view, Object window) {
        view.requestFocus();
        System.out.println("key: select on " + (view instanceof TextView ? ((TextView) view).getText()
                : view.getResources().getResourceEntryName(view.getId())));
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER);
            if (window instanceof Dialog) {
                ((Dialog) window).dispatchKeyEvent(event);
            } else {
                ((View) window).dispatchKeyEvent(event);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preference center's row with this text. */
    private static View row(DialogFragment center, String text) {
        ViewGroup rows = center.requireView().findViewById(R.id.ot_tv_list_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && text.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new IllegalStateException("no row " + text);
    }

    /** Prints the native callbacks recorded since the last call. */
    private static void take() {
        for (String line : NativeCalls.take()) {
            System.out.println(line);
        }
    }
}
