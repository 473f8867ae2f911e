package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent: the analytics service is not rebuilt here, so
 * sessions are neither started nor ended anywhere.
 */
public class FlurryAgent {

	/**
	 * Empty here; the real agent starts an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
