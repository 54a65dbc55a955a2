package net.elvetia.plugins.cmp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.epicgames.unreal.GameActivity;
import com.epicgames.unreal.NativeCalls;

import net.elvetia.stubs.ConsentConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The engine's part of the consent flow: asks for the privacy options with the configuration
 * server stand-in running, drives the banner activity Android starts, presses Accept All with the
 * remote, prints what comes back, then asks again (NotRequired) and with the server stopped
 * (Failed). Run: mvn -B -q test -Dtest=ConsentExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentExample {
    private static final long HANDLE = 7001;

    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ConsentConfigServer server = new ConsentConfigServer(ConsentConfigServer.defaultConfiguration()).start();
        System.setProperty("consent.server.url", server.url());
        System.out.println("configuration server stand-in at " + server.url());

        CMPProvider.presentPrivacyOptionsIfRequired(game, HANDLE);
        await(() -> take() || shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("Android starts " + intent.getComponent().getClassName());
        CMPNativeActivity banner = Robolectric.buildActivity(CMPNativeActivity.class, intent).setup().get();
        take();

        Button focused = (Button) banner.getWindow().getDecorView().findFocus();
        System.out.println("focused: " + focused.getText() + "; pressing select on the remote");
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> take() && banner.isFinishing());

        System.out.println("isConsented: " + CMPProvider.isConsented());
        System.out.println("adStorage: " + CMPProvider.getAdStorageConsentStatus()
                + ", adUserData: " + CMPProvider.getAdUserDataConsentStatus()
                + ", adPersonalization: " + CMPProvider.getAdPersonalizationConsentStatus()
                + ", analyticsStorage: " + CMPProvider.getAnalyticsStorageConsentStatus());
        System.out.println("SDK game-analytics: " + CMPProvider.getOTConsentStatusForSDK("game-analytics"));
        JSONArray groups = new JSONObject(CMPProvider.getDomainGroupData()).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            System.out.println("domain group: " + groups.getJSONObject(i).getString("groupId") + " ("
                    + groups.getJSONObject(i).getString("groupName") + ")");
        }

        System.out.println("-- asked again");
        CMPProvider.presentPrivacyOptionsIfRequired(game, HANDLE);
        await(() -> take());

        server.stop();
        System.out.println("-- asked again, server stopped");
        CMPProvider.presentPrivacyOptionsIfRequired(game, HANDLE);
        await(() -> take());
        System.clearProperty("consent.server.url");
    }

    /** Prints the native callbacks recorded since the last call; true if there were any. */
    private static boolean take() {
        String[] lines = NativeCalls.take();
        for (String line : lines) {
            System.out.println(line);
        }
        return lines.length > 0;
    }

    /** Runs the main looper until the condition holds, for at most 10 s (the fetch is off the main thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
