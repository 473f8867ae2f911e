/*
 * Shows a full-screen ringing alarm that wakes the device and appears over the lock screen, and
 * lets the user stop it, snooze it or solve a puzzle to dismiss it. onCreate loads the alarm by
 * the id from the launching intent and marks one-shot alarms inactive. It then shows the alarm's
 * name and time and binds to AddAlarmService. Button visibility is settled only once the
 * connection delivers mBoundService, because the snooze button depends on its snoozeRepeat. A
 * solved puzzle later reveals the stop and snooze buttons, and the wake lock and binding taken in
 * onCreate are released in onDestroy.
 */
package com.tormemex.alarmpuzzle.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormemex.alarmpuzzle.CaptchaPuzzleScreen;
import com.tormemex.alarmpuzzle.FixImagePuzzleActivity;
import com.tormemex.alarmpuzzle.MathPuzzleScreen;
import com.tormemex.alarmpuzzle.MemorizeCardsPuzzle;
import com.tormemex.alarmpuzzle.R;
import com.tormemex.alarmpuzzle.ShakePuzzleActivity;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.services.AddAlarmService;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.ResetAlarmClass;

import java.util.List;

public class TabletAlarmReceiverScreen extends Activity {

	private Button stopAlarm, snoozeAlarm, closeAlarm;
	private TextView tvAlarmName, tvTime;
	private AddAlarmService mBoundService;
	private boolean mIsBound;
	/**
	 * dissmissMode picks the dismiss path: 0 shows the stop button directly, while 1 to 5 send the
	 * close button to a puzzle.
	 */
	private int dissmissMode, id;
	private PowerManager.WakeLock wl;
	private List<AlarmDetails> mAlarmList;
	private DbManager dbManager;
	/**
	 * Index of the last row returned for the alarm id; every later read of the alarm goes through
	 * it.
	 */
	private int lastIndex;
	private InterstitialAd interstitialAd;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Bright wake lock that also turns the screen on; it is held until onDestroy releases it,
		// which also happens when onCreate finishes early below.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				|PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wl.acquire();

		dbManager = DbManager.getInstance(getApplicationContext());

		setContentView(R.layout.activity_alarm_receiver_screen);
		
		RelativeLayout rlTabletBackgroud = (RelativeLayout) findViewById(R.id.rlTabletBackground);
		Drawable background = getResources().getDrawable(R.drawable.tablet_background);
		rlTabletBackgroud.setBackgroundDrawable(background);

		stopAlarm = (Button) findViewById(R.id.stopAlarm);
		snoozeAlarm = (Button) findViewById(R.id.snoozeAlarm);
		closeAlarm = (Button) findViewById(R.id.closeAlarm);
		tvAlarmName = (TextView) findViewById(R.id.tvAlarmName);
		tvTime = (TextView) findViewById(R.id.tvTime);

		Intent mIntent = getIntent();
		// A missing key yields 0 from the Bundle.
		id = mIntent.getExtras().getInt("alarm_id_from_alarm_service");

		mAlarmList = dbManager.getAlarmByAlarmId(id);
		// The last entry returned for the id is used; an empty result means the alarm was deleted,
		// and the screen closes.
		lastIndex = mAlarmList.size() - 1;
		if (mAlarmList.size() == 0) {
			finish();
			return;
		}
		// if mAlarmList.get(lastIndex).getAlarmRepeatDays() is equal to
		// 1, the it means, alarm is single update, its active mode to false.
		setActiveMode();

		tvAlarmName.setText(mAlarmList.get(lastIndex).getAlarmName());

		setTimeText();
		doBindService();
		setOnClickListenerOnAllButtons();
		initAdSdks();

	}

	private void initAdSdks() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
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

	private void setTimeText() {

		// Hours above 12 lose 12 and get PM, 12 gets PM and lower hours get AM, then both parts
		// are zero-padded: 13:05 becomes "01:05 PM", 12:30 becomes "12:30 PM", 9:00 becomes "09:00
		// AM".
		String amOrPm = "";
		int hour = mAlarmList.get(lastIndex).getHour();
		String hourString = "" + hour;
		int minutes = mAlarmList.get(lastIndex).getMinute();
		String minutesString = "" + minutes;

		if (hour > 12) {
			hour = hour - 12;
			hourString = "" + hour;
			amOrPm = "PM";
		} else if (hour < 12) {
			amOrPm = "AM";
		} else if (hour == 12) {
			amOrPm = "PM";
		}

		if (hour < 10) {
			hourString = "0" + hour;
		}

		if (minutes < 10) {
			minutesString = "0" + minutes;
		}

		tvTime.setText(hourString + ":" + minutesString + " " + amOrPm);

	}

	// set active mode to false
	private void setActiveMode() {
		// A repeat-days value of "1", in any letter case, stores "Deactive" for the alarm, keyed
		// by the row's getId() rather than the intent's id.
		if (mAlarmList.get(lastIndex).getAlarmRepeatDays()
				.equalsIgnoreCase("1")) {
			dbManager.updateActiveMode("Deactive", mAlarmList
					.get(lastIndex).getId());
		}
	}

	/**
	 * Runs from onServiceConnected, so mBoundService is set here. Only mode 0 changes visibility:
	 * close is hidden, stop is shown, and snooze is shown when the service's snoozeRepeat is at
	 * least 1 and the alarm's isSnooze is 1. Other modes leave close to lead to startPuzzle.
	 */
	private void getVisibilityOfButtons() {
		dissmissMode = mAlarmList.get(lastIndex).getDissmissMode();

		if (dissmissMode == 0) {
			closeAlarm.setVisibility(View.GONE);
			stopAlarm.setVisibility(View.VISIBLE);

			if (mBoundService.snoozeRepeat >= 1) {
				if (mAlarmList.get(lastIndex).isSnooze() == 1) {
					snoozeAlarm.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setOnClickListenerOnAllButtons() {

		// Close leads to a puzzle, while stop and snooze call into mBoundService, so they depend
		// on the service connection having been made.
		closeAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPuzzle();
			}

		});

		stopAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBoundService.stopAlarm();
				Toast.makeText(getApplicationContext(), "Alarm Dismissed", Toast.LENGTH_SHORT)
						.show();
				ResetAlarmClass.resetAlarm(getApplicationContext());
				finish();
			}
		});

		snoozeAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBoundService.snoozeAlarm();
				finish();

			}
		});
	}

	/**
	 * Each mode from 1 to 5 opens its puzzle with request code 1, which onActivityResult checks;
	 * only the math puzzle receives the alarm's level, and any other mode starts nothing.
	 */
	private void startPuzzle() {
		if (dissmissMode == 1) {
			Intent mIntent = new Intent(TabletAlarmReceiverScreen.this, MathPuzzleScreen.class);

			mIntent.putExtra(Constants.SELECTED_LEVEL_FROM_ALARM_RECEIVER, mAlarmList.get(lastIndex).getMathPuzzleLevel());
			startActivityForResult(mIntent, 1);
		} else if (dissmissMode == 2) {
			Intent mIntent = new Intent(TabletAlarmReceiverScreen.this, CaptchaPuzzleScreen.class);
			startActivityForResult(mIntent, 1);
		} else if (dissmissMode == 3) {
			Intent mIntent = new Intent(TabletAlarmReceiverScreen.this, ShakePuzzleActivity.class);
			startActivityForResult(mIntent, 1);
		} else if (dissmissMode == 4) {
			
			Intent mIntent = new Intent(TabletAlarmReceiverScreen.this, FixImagePuzzleActivity.class);
			startActivityForResult(mIntent, 1);
		} else if (dissmissMode == 5) {
			Intent mIntent = new Intent(TabletAlarmReceiverScreen.this, MemorizeCardsPuzzle.class);
			startActivityForResult(mIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both RESULT_OK and a plain 1 count as success. A solved puzzle swaps close for stop, and
		// snooze appears under the same rules as in getVisibilityOfButtons; the null check covers
		// a result that arrives while no service is connected.
		if (resultCode == RESULT_OK || resultCode == 1) {
			if (requestCode == 1) {
				closeAlarm.setVisibility(View.GONE);
				stopAlarm.setVisibility(View.VISIBLE);

				if (mBoundService != null) {
					if (mBoundService.snoozeRepeat >= 1) {
						if (mAlarmList.get(lastIndex).isSnooze() == 1) {
							snoozeAlarm.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Called when the connection with the service has been
			// established; the binder is cast to the local binder to reach
			// the service directly.
			mBoundService = ((AddAlarmService.LocalBinder) service)
					.getService();
			Log.d("Binding.java", "called onServiceConnected. statusCode: ");
			getVisibilityOfButtons();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service has been
			// unexpectedly lost.
			mBoundService = null;
			Log.d("Binding", "called onServiceDisconnected");
		}

	};

	void doBindService() {
		// Establish a connection with the service using an explicit class name.
		bindService(new Intent(TabletAlarmReceiverScreen.this,
				AddAlarmService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Set when binding is requested, not when the connection arrives; doUnbindService checks
		// it so the connection is unbound only once.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			Log.d("doUnbindService", "Binding.java statusCode: ");
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * The empty body consumes the back key, so it does not close this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When onCreate finished before doBindService, mIsBound is still false and unbinding is
		// skipped.
		doUnbindService();
		if (wl != null) {
		     wl.release();
		 }
	}

}
