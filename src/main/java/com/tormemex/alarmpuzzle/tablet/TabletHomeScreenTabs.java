/*
 * Pages among four fragments titled Home, Alarm Clock, Stop Watch and Timer with a ViewPager, and
 * a TabPageIndicator shows their titles and icons. On large screens onCreate locks landscape and
 * uses tablet icons. It then builds the fragments and adapter and starts a background thread that
 * re-applies low-profile system bars every 3 seconds. It may also launch the app rater and loads
 * an interstitial ad. The adapter reads the fragments array, CONTENT and ICONS by position, so all
 * three must stay four long to match getCount.
 */
package com.tormemex.alarmpuzzle.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.appraterlibrary.activity.AppRaterActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormemex.alarmpuzzle.AlarmClockScreen;
import com.tormemex.alarmpuzzle.R;
import com.tormemex.alarmpuzzle.StopWatchScreen;
import com.tormemex.alarmpuzzle.TimerScreen;
import com.tormemex.alarmpuzzle.utils.ShimmerTextClass;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class TabletHomeScreenTabs extends FragmentActivity {

	private static final String[] CONTENT = new String[] { "Home",
			"Alarm Clock", "Stop Watch", "Timer" };
	/**
	 * Static and not final: the large-screen branch in onCreate replaces it, and the replacement
	 * stays for the rest of the process.
	 */
	private static int[] ICONS = new int[] {
			R.drawable.home_screen_mobile_tab_icon_selector,
			R.drawable.alarm_clock_mobile_tab_icon_selector,
			R.drawable.stop_watch_mobile_tab_icon_selector,
			R.drawable.timer_mobile_tab_icon_selector };
	private static final String PREFERENCE_NAME = "prefs";
	private static final String APP_ENTER_COUNT = "app_enter_count";
	private static final String APP_RATER_COUNT = "app_rater_count";
	/**
	 * Filled once by initFragments; getItem hands back these same instances.
	 */
	private Fragment[] fragments = new Fragment[4];
	private InterstitialAd interstitialAd;
	/** Dims the system bars every 3 seconds; onDestroy interrupts it so it ends. */
	private Thread dimThread;

	ViewPager pager;

	/**
	 * The SDK version of the device
	 */
	int SDK_INT;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		// The size class is masked out of screenLayout, and only an exact LARGE match switches to
		// sensor landscape and the tablet icon set; other sizes keep the mobile icons.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);	
			ICONS = new int[] 
					   { 
				       R.drawable.home_screen_tab_icon_selector,
				       R.drawable.alarm_clock_tab_icon_selector,
					   R.drawable.stop_watch_tab_icon_selector,
			           R.drawable.timer_tab_icon_selector };
		} 

		initFragments();
		FragmentPagerAdapter adapter = new AlarmHomeScreenFragmentAdapter(
				getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		SDK_INT = android.os.Build.VERSION.SDK_INT;
		// SDK_INT is set before the thread starts, since r reads it on each tick.
		startThread();

		showAppRater();
		initAdSdks();

	}

	private void initAdSdks() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShimmerTextClass.finishShimmer();
		// The interrupt makes the dimming thread's current or next sleep throw, which ends its
		// loop.
		dimThread.interrupt();
	}

	/**
	 * The onBackPressed method of base class is called to close the activity
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * If the device is online and the enter count has reached the stored rater
	 * count, the rater count is raised by five and the app rater activity is
	 * shown
	 */
	private void showAppRater() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();

		if (isOnline(TabletHomeScreenTabs.this)) {
			// For example, an enter count of 3 against the default rater count of 3 shows the
			// rater and stores 8, so it comes back only once the enter count reaches 8; offline,
			// nothing is read or changed.
			if (prefs.getInt(APP_ENTER_COUNT, 0) >= prefs.getInt(
					APP_RATER_COUNT, 3)) {
				prefEditor.putInt(APP_RATER_COUNT,
						prefs.getInt(APP_RATER_COUNT, 3) + 5);
				prefEditor.commit();
				Intent mIntent = new Intent(TabletHomeScreenTabs.this,
						AppRaterActivity.class);
				mIntent.putExtra("package_name", getPackageName());
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Method to check the internet connection
	 * 
	 */
	private static boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; no active network returns false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Method to initialize fragments
	 */
	private void initFragments() {
		fragments[0] = new AlarmClockScreen();
		fragments[1] = new TabletAlarmClockScreen();
		fragments[2] = new StopWatchScreen();
		fragments[3] = new TimerScreen();
	}

	class AlarmHomeScreenFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		public AlarmHomeScreenFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased, so "Stop Watch" shows as "STOP WATCH".
			return CONTENT[position].toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public int getMargin(int index) {
			// The first tab gets no left margin; each later tab gets the marginLeft_tablet_icons
			// dimension, truncated to whole pixels.
			if (index == 0)
				return 0;
			else
				return (int) getResources().getDimension(
						R.dimen.marginLeft_tablet_icons);

		}
	}

	private void startThread() {
		dimThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Loops every 3 seconds until onDestroy interrupts the thread, which ends the loop.
				while (true)
					try {
						// r is posted to the UI thread because the window's views must be changed
						// there.
						runOnUiThread(r);
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Returning here is the only way out of the loop.
						return;
					}
			}
		});
		dimThread.start();
	}

	@SuppressLint("NewApi")
	Runnable r = new Runnable() {
		@Override
		public void run() {
			// Dim the system bars on devices that support it
			if (SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
					&& SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
             getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}else if(SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			 getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} 

		}
	};

}
