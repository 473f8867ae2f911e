/*
 * Decides whether a screen may show an interstitial ad and shows it behind a short loading dialog.
 * displayAd checks connectivity, enforces a five-minute gap using a timestamp in the "prefs"
 * preferences, then asks getAdNetwork which code the stored JSON config gives for the calling
 * screen. For codes 0 and 2 it records the time, shows a ProgressDialog and starts a thread that
 * after 1.5 s shows the interstitial on the UI thread (code 0 only) and after another 1.5 s
 * dismisses the dialog. The static pd field carries the dialog between those steps.
 */
package com.tormemex.alarmpuzzle.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

public class DisplayAddClass {

	private static final String PREFERENCE_NAME = "prefs";
	/**
	 * Milliseconds of the last ad attempt; the default 0 lets the next call pass the gap check at
	 * once.
	 */
	static String AD_LAST_APPEARANCE = "ad_last_appearance";

	private static String COVERPAGE_AD = "coverpage_ad";
	private static String SET_ALARM_AD = "set_alarm_ad";
	private static String ACTIVATE_ALARM_AD = "activate_alarm_ad";
	private static String DISMISS_ALARM_AD = "dismiss_alarm_ad";

	/**
	 * Set by the calling thread and cleared by the background thread's UI runnable after
	 * dismissing, so a later dismiss is skipped.
	 */
	static ProgressDialog pd = null;

	/**
	 * mContext must be an Activity, since the worker thread casts it to post work to the UI
	 * thread.
	 */
	public static void displayAdd(Context mContext,int callFrom, InterstitialAd interstitialAds) {
		displayAd(mContext, callFrom,interstitialAds);
	}

	private static void displayAd(final Context mContext, int callFrom,final InterstitialAd interstitialAds) {

		if (isOnline(mContext)) {
			final SharedPreferences prefs = mContext.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			
			final SharedPreferences.Editor prefEditor = prefs.edit();

			// Example: last attempt at T allows the next one once now is at least T + 300000 ms.
			long lastActiveTime = prefs.getLong(AD_LAST_APPEARANCE, 0);

			// show at most one ad every five minutes
			if (lastActiveTime + (5 * 60 * 1000) <= System.currentTimeMillis()) {
				
				// -99 means no ad; 0, 1 and 2 come from the codes "A", "C" and "R".
				final int result = getAdNetwork(prefs, callFrom);
				
				if (result == 0 || result == 2) {
					try {
						// Stored before the ad is shown, so another call within five minutes is
						// skipped even while this one is pending.
						prefEditor.putLong(AD_LAST_APPEARANCE, System.currentTimeMillis());
						prefEditor.commit();
						pd = ProgressDialog.show(mContext, "",
								"Loading...");
					} catch (Exception e) {

					}
					
					
					// The pauses run off the UI thread; each UI change is posted through
					// runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									switch (result) {
									case 0:
										if(interstitialAds.isLoaded()){
											interstitialAds.show();
										}else{
											// Clearing the timestamp lets the next call try again
											// instead of waiting five minutes after an ad that
											// never loaded.
											prefEditor.putLong(AD_LAST_APPEARANCE, 0);
											prefEditor.commit();
										}
										break;

									default:
										break;
									}

								}
							});

							// Keeps the loading dialog up for another 1.5 s after the ad step
							// before it is dismissed.
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (pd != null) {
											pd.dismiss();
											pd = null;
										}

									} catch (Exception e) {

									}

								}
							});
						}
					}).start();
				}

			}
		}
	}

	


	/**
	 * Reads the config array's first object and takes the field chosen by callFrom. Example:
	 * config [{"coverpage_ad":"A"}] with FROM_APP_START gives 0. No config, an unknown callFrom,
	 * an unmatched code, or a JSONException from bad JSON, an empty array or a missing key all
	 * leave -99.
	 */
	private static int getAdNetwork(SharedPreferences prefs , int callFrom) {
		int result = -99;
		String jsonString = prefs.getString(Constants.CONFIG_FILE, null);
		if (jsonString == null) {
			result = -99;
		} else {

			JSONArray jArray;

			try {

				jArray = new JSONArray(jsonString);
				String advertisement = null;
				switch (callFrom) {
				case Constants.FROM_APP_START:
					advertisement = jArray.getJSONObject(0).getString(COVERPAGE_AD);
					break;
				case Constants.FROM_DISMISS:
					advertisement = jArray.getJSONObject(0).getString(DISMISS_ALARM_AD);
					break;	
				case Constants.FROM_ACTIVATE:
					advertisement = jArray.getJSONObject(0).getString(ACTIVATE_ALARM_AD);
					break;
				case Constants.FROM_SET_ALARM:
					advertisement = jArray.getJSONObject(0).getString(SET_ALARM_AD);
					break;		
				default:
					result = -99;
					break;	
				}
				
							

				if (advertisement != null) {
					if (advertisement.contentEquals("C")) {
						result = 1;
					}else if (advertisement.contentEquals("A")) {
						result = 0;
					}else if (advertisement.contentEquals("R")) {
						result = 2;
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		}
		return result;

	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	private static boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
