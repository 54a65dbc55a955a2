/*
 * Sets up the TV preference center tests on a fresh FragmentActivity. The constructor applies the
 * caller's edit to the default served configuration, saves it with ConsentStore and then creates
 * the SDK on the same activity. Every OTEventListener call is recorded as a string in events, and
 * openDetail records the detail's reports in reports. The static helpers send key pairs and then
 * idle the main looper so that posted work has run before a test asserts, and they read the rows
 * of list screens.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.pc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Internal.ConsentStore;
import com.lansano.otpublishers.headless.Internal.Helper.OTConsentHelper;
import com.lansano.otpublishers.headless.Public.OTEventListener;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.R;
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPcDetailFragment;

import net.elvetia.stubs.ConsentConfigServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The served configuration (edited) stored, an activity, the SDK on it, and the remote's keys. */
final class PcFixture {
    /**
     * A field initializer, so the activity exists before the constructor body saves the
     * configuration and builds the SDK on it.
     */
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final OTPublishersHeadlessSDK sdk;
    final List<String> events = new ArrayList<>();
    final List<String> reports = new ArrayList<>();

    interface Edit {
        void apply(JSONObject configuration) throws Exception;
    }

    PcFixture(Edit edit) throws Exception {
        // Order matters: the edit is applied before saving, and saving happens before the SDK is
        // created.
        JSONObject configuration = new JSONObject(ConsentConfigServer.defaultConfiguration());
        edit.apply(configuration);
        new ConsentStore(activity).saveConfiguration(configuration.toString(), null);
        sdk = new OTPublishersHeadlessSDK(activity);
        // A dynamic proxy answers every listener method by recording its name and arguments, as
        // "onPreferenceCenterPurposeConsentChanged[advertising, 1]", or a name plus "()" when
        // there are none.
        sdk.addEventListener((OTEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OTEventListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "()" : Arrays.toString(args)));
                    return null;
                }));
    }

    JSONObject group(String id) {
        return OTConsentHelper.findGroup(sdk.getDomainGroupData().optJSONArray("groups"), id);
    }

    /** A detail for the group as the preference center opens one; its reports kept as "mode,consent,li". */
    TvPcDetailFragment openDetail(String id) {
        TvPcDetailFragment detail = new TvPcDetailFragment();
        detail.setSdk(sdk);
        // The detail gets the SDK, the configuration's PcData narrowed to the group, and the group
        // JSON itself.
        detail.setPcData(PcData.fromConfiguration(sdk.getConfiguration()).forGroup(group(id)));
        detail.setGroupDetails(group(id));
        detail.setActionListener((mode, consent, legInt) -> reports.add(mode + "," + consent + "," + legInt));
        detail.show(activity.getSupportFragmentManager(), "detail");
        // Idling after show lets the dialog's view exist before the caller looks up rows.
        idle();
        return detail;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Focus on the view, then select on the remote (down, up). */
    static void select(View view) {
        // Focus first, then both halves of a select key sent to the view, then an idle so the
        // result is visible.
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * The return type sets the cast; an unknown id yields null.
     */
    static <T extends View> T view(DialogFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** The rows of an ot_tv_list screen, its title left out. */
    static List<TextView> rows(DialogFragment fragment) {
        ViewGroup rows = view(fragment, R.id.ot_tv_list_rows);
        List<TextView> out = new ArrayList<>();
        // Index 0 is the title and is skipped, and every other child is cast to TextView.
        for (int i = 1; i < rows.getChildCount(); i++) {
            out.add((TextView) rows.getChildAt(i));
        }
        return out;
    }

    static List<String> texts(DialogFragment fragment) {
        List<String> out = new ArrayList<>();
        for (TextView row : rows(fragment)) {
            out.add(row.getText().toString());
        }
        return out;
    }

    static TextView row(DialogFragment fragment, String text) {
        // A text not found gives index -1, and get then throws IndexOutOfBoundsException.
        return rows(fragment).get(texts(fragment).indexOf(text));
    }
}
