/*
 * Checks that FGFirebaseInitializer.EnsureInitialized creates the default FirebaseApp only while a
 * GameActivity is running, and that repeated calls keep the same app. Each test starts with no
 * Firebase apps.
 */
package com.syvodor.unrealfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.epicgames.unreal.GameActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FGFirebaseInitializerTest {

    @Before
    public void noDefaultApp() {
        // Drops any app left by an earlier test, so the first EnsureInitialized call has to create
        // the default app itself.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void createsTheDefaultAppFromTheResourcesThenFindsIt() {
        ActivityController<GameActivity> engine = Robolectric.buildActivity(GameActivity.class).setup();
        try {
            assertTrue(FGFirebaseInitializer.EnsureInitialized());
            FirebaseApp app = FirebaseApp.getInstance();
            assertEquals(FirebaseApp.DEFAULT_APP_NAME, app.getName());
            assertEquals("plugins-local", app.getOptions().getProjectId());

            // A second call keeps the existing default app instead of creating another.
            assertTrue(FGFirebaseInitializer.EnsureInitialized());
            assertSame(app, FirebaseApp.getInstance());
        } finally {
            // onDestroy clears the instance GameActivity.Get() returns, so this activity can't
            // leak into the no-activity test.
            engine.destroy();
        }
    }

    @Test
    public void withoutAGameActivityReportsFalseAndCreatesNoApp() {
        assertFalse(FGFirebaseInitializer.EnsureInitialized());
        assertTrue(FirebaseApp.getApps(org.robolectric.RuntimeEnvironment.getApplication()).isEmpty());
    }
}
