package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

/**
 * Hosts JigsawCanvasView; the view itself sets the result and finishes this activity once the
 * image is fixed.
 */
public class FixImagePuzzleActivity extends Activity {

	private JigsawCanvasView jigsawCanvasView;
	private PowerManager.WakeLock wl;

	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fix_image_puzzle);
		jigsawCanvasView = (JigsawCanvasView) findViewById(R.id.jigsawCanvasView);
		// Only large screens are locked to landscape, either way round by sensor; other sizes keep
		// the default orientation.
		if ((getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// These let the puzzle appear over the lock screen and keep the display on while the alarm
		// is being dismissed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Turns the screen on if the device is asleep; the lock stays held until onDestroy
		// releases it.
		wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wl.acquire();
	}

	@Override
	public void onBackPressed() {
		//back button disabled when puzzle activated
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session runs from onStart to onStop, so time spent in the background is not counted.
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
		// recycles the puzzle picture
		jigsawCanvasView.onDestroy();
		wl.release();
	}
}
