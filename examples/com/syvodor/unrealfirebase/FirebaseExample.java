package com.syvodor.unrealfirebase;

import com.epicgames.unreal.GameActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's part for the Firebase plug-in: asks once before the game activity exists (the
 * harmless mistake the initializer checks for), then runs the GameActivity and calls
 * EnsureInitialized() as the plug-in's Java code does.
 * Run: mvn -B -q test -Dtest=FirebaseExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseExample {

    @Test
    public void run() {
        System.out.println("EnsureInitialized() with no GameActivity: " + FGFirebaseInitializer.EnsureInitialized());

        Robolectric.buildActivity(GameActivity.class).setup();
        System.out.println("EnsureInitialized(): " + FGFirebaseInitializer.EnsureInitialized());
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseOptions options = app.getOptions();
        System.out.println("default app: " + app.getName() + ", applicationId=" + options.getApplicationId()
                + ", projectId=" + options.getProjectId() + ", gcmSenderId=" + options.getGcmSenderId());
        System.out.println("EnsureInitialized() again: " + FGFirebaseInitializer.EnsureInitialized());
    }
}
