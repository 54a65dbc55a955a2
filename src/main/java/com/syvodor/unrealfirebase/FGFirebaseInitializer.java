/*
 * Ensures the default FirebaseApp exists before other code uses Firebase. The method first checks
 * for an existing default app. If there is none, it initializes one from the Unreal GameActivity
 * context, and it returns whether a default app is present on return.
 */
package com.syvodor.unrealfirebase;

import android.content.Context;
import android.util.Log;

import com.epicgames.unreal.GameActivity;
import com.google.firebase.FirebaseApp;

final class FGFirebaseInitializer
{
	private static final String TAG = "FirebaseGoodies";

	private FGFirebaseInitializer() { }

	/**
	 * Returns true if the default app already existed or was created. Only IllegalStateException
	 * from the first check is caught, so anything else it throws propagates to the caller.
	 */
	static boolean EnsureInitialized()
	{
		try
		{
			FirebaseApp.getInstance();
			return true;
		}
		catch (IllegalStateException e)
		{
			// Not initialized yet. Try explicit initialization below.
		}

		try
		{
			final Context activityContext = GameActivity.Get();
			if (activityContext == null)
			{
				Log.e(TAG, "GameActivity is unavailable; cannot initialize FirebaseApp.");
				return false;
			}

			final Context appContext = activityContext.getApplicationContext();
			// Prefers the application context so the app does not hold the activity. initializeApp
			// returns null when no Firebase options are found in the resources.
			final FirebaseApp app = FirebaseApp.initializeApp(appContext != null ? appContext : activityContext);
			if (app == null)
			{
				Log.e(TAG, "FirebaseApp.initializeApp returned null. Check google-services.json resources.");
				return false;
			}

			Log.d(TAG, "FirebaseApp initialized explicitly.");
			return true;
		}
		catch (final Throwable e)
		{
			// If init failed but FirebaseApp is available anyway, treat it as success.
			try
			{
				// A re-check, so a throw that happened after the default app came into existence
				// still counts as success. Only if the app is still absent does the method log the
				// original exception e and return false.
				FirebaseApp.getInstance();
				return true;
			}
			catch (final Throwable ignored)
			{
				Log.e(TAG, "Failed to initialize FirebaseApp explicitly.", e);
				return false;
			}
		}
	}
}
