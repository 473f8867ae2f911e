/*
 * Boots the app under Robolectric with no active network, follows the activity that the launcher
 * screen starts, and prints that second screen's visible text. The intent recorded by the first
 * activity is built into the second one, each with a looper advance, and print walks the resulting
 * view tree depth-first.
 */
package com.tormemex.alarmpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, not a test: launches the launcher activity in Robolectric (the app's host),
 * lets the splash hand over offline after 2 s, and prints the screen reached. Run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The network is cleared before the launcher is built so that any connectivity check made
		// during setup already sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		System.out.println("Started: " + splash.getClass().getSimpleName());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// If nothing was started within the 2 s, this is null and next.getComponent() throws,
		// ending the run with an error.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("Reached: " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown also needs every ancestor visible, so a hidden view ends the walk for its whole
		// subtree.
		if (!v.isShown()) {
			return;
		}
		// Empty text views are skipped so only labels with content are printed.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
