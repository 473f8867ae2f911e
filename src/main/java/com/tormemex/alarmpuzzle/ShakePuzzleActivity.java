/*
 * Runs a shake puzzle over the lock screen. Each strong accelerometer reading vibrates briefly and
 * raises the level of a clipped clock image. Once the level is full, the next strong reading
 * finishes the activity with RESULT_OK. The accelerometer listener and wake lock set up in
 * onCreate are both released in onDestroy.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

public class ShakePuzzleActivity extends Activity implements SensorEventListener{

	private SensorManager mSensorManager;
	private ImageView imgShakeClock;
	private ClipDrawable drawable;
	private PowerManager.WakeLock wl;

	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_puzzle);
		imgShakeClock = (ImageView) findViewById(R.id.imgShakeClock);
		if ((getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// At SENSOR_DELAY_NORMAL readings arrive in a steady stream, and each strong reading in it
		// counts as one shake.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// The image's drawable must be a ClipDrawable, whose level runs from 0, nothing drawn, to
		// 10000, fully drawn.
		drawable = (ClipDrawable) imgShakeClock.getDrawable();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wl.acquire();
	}
	@SuppressLint("InlinedApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The level is read once before the check, so this event compares the value from before
		// its own increment.
		int level = drawable.getLevel();
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];

			// Dividing by g squared makes 1 equal to resting gravity.
			float accelerationSquared = (x * x + y * y + z * z);
			float normalizeVal = SensorManager.STANDARD_GRAVITY * SensorManager.STANDARD_GRAVITY;
			float accl = accelerationSquared / normalizeVal;
			// A ratio of 4 means a magnitude of twice standard gravity, while a device at rest
			// reads about 1. Each hit adds 500, so from level 0 twenty hits reach 10000 and the
			// twenty-first finishes.
			if (accl >= 4) {
				vibe.vibrate(100);
				if (level < 10000) {
					drawable.setLevel(drawable.getLevel() + 500);
				} else if (level >= 10000) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					vibe.cancel();
					ShakePuzzleActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onBackPressed() {
		//back button disabled when puzzle activated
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
		mSensorManager.unregisterListener(this);
		// Releases the wake lock acquired in onCreate, after the sensor listener is removed.
		wl.release();
	}
}
