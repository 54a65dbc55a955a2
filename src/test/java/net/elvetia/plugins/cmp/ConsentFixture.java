package net.elvetia.plugins.cmp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.epicgames.unreal.GameActivity;
import com.epicgames.unreal.NativeCalls;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.gcm.consent.OTSDKStatus;

import net.elvetia.stubs.ConsentConfigServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The consent tests' engine side: the configuration server stand-in serving the (edited)
 * configuration, the engine's activity, the native callbacks, and the remote.
 */
public final class ConsentFixture {
    public static final long HANDLE = 42;
    public final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    public final List<String> calls = new ArrayList<>();
    public final ConsentConfigServer server;
    /** The lifecycle of the banner activity startedBanner created last. */
    public ActivityController<CMPNativeActivity> banner;

    public interface Edit {
        void apply(JSONObject configuration) throws Exception;
    }

    public ConsentFixture(Edit edit) throws Exception {
        JSONObject configuration = new JSONObject(ConsentConfigServer.defaultConfiguration());
        edit.apply(configuration);
        server = new ConsentConfigServer(configuration.toString()).start();
        System.setProperty("consent.server.url", server.url());
        freshEngine();
        NativeCalls.take();
    }

    public void stop() throws ReflectiveOperationException {
        server.stop();
        System.clearProperty("consent.server.url");
        freshEngine();
    }

    /** As in a new engine process: no SDK started, no consent status cached. */
    private static void freshEngine() throws ReflectiveOperationException {
        for (java.lang.reflect.Field field : CMPProvider.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == OTPublishersHeadlessSDK.class) {
                field.set(null, null);
            } else if (field.getType() == OTSDKStatus.class) {
                field.set(null, OTSDKStatus.NOT_INITIALIZED);
            }
        }
    }

    public static String callback(int state, int buttonAction) {
        return "nativeCMPCallback(" + HANDLE + ", " + state + ", " + buttonAction + ")";
    }

    /** Runs the main looper until the condition holds (the fetch and logo load are off it), at most 10 s. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            calls.addAll(Arrays.asList(NativeCalls.take()));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; native calls: " + calls);
    }

    /** Waits for the next native callback and returns it. */
    public String nextCall() throws InterruptedException {
        int seen = calls.size();
        await(() -> calls.size() > seen);
        return calls.get(seen);
    }

    /** The banner activity Android starts for the engine's call, created and shown. */
    public CMPNativeActivity startedBanner() throws InterruptedException {
        await(() -> shadowOf(game).peekNextStartedActivity() != null || !calls.isEmpty());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no banner activity started; native calls: " + calls, intent);
        banner = Robolectric.buildActivity(CMPNativeActivity.class, intent).setup();
        await(() -> true);
        return banner.get();
    }

    public CMPNativeActivity presentIfRequired() throws InterruptedException {
        CMPProvider.presentPrivacyOptionsIfRequired(game, HANDLE);
        return startedBanner();
    }

    /** Moves focus to the control and presses select on the remote, through the activity. */
    public void select(Activity activity, int viewId) throws InterruptedException {
        View view = activity.findViewById(viewId);
        view.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> true);
    }
}
