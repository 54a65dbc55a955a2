package com.lansano.otpublishers.headless.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.Nullable;

/**
 * The accessibility service (screen reader) state the TV views adapt to.
 */
public class AccessibilityHelper {
    /** The accessibility manager while a service is enabled, else null. */
    @Nullable
    public static AccessibilityManager getEnabledAccessibilityManager(Context context) {
        AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() ? manager : null;
    }

    /** Has an enabled service read the text out. */
    public static void announce(Context context, String text) {
        AccessibilityManager manager = getEnabledAccessibilityManager(context);
        if (manager != null) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            manager.sendAccessibilityEvent(event);
        }
    }

    /** Stops what an enabled service is reading out. */
    public static void stopReading(Context context) {
        AccessibilityManager manager = getEnabledAccessibilityManager(context);
        if (manager != null) {
            manager.interrupt();
        }
    }
}
