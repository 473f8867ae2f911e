/*
 * An activity shown when an alarm fires: it wakes the screen, shows over the lock screen and holds
 * a bright wake lock. It reads the alarm id from the launching intent and loads the matching rows,
 * using the last one for everything shown. A one-time alarm is marked inactive at once. It then
 * shows the alarm's name and time and binds to AddAlarmService. Once the service connects, the
 * alarm's dismiss mode decides which buttons show. Close launches the puzzle chosen by that mode,
 * and a passed puzzle reveals Stop and possibly Snooze; Stop and Snooze call the service and
 * finish. onDestroy unbinds and releases the wake lock.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.services.AddAlarmService;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.ResetAlarmClass;

import java.util.List;

public class AlarmReceiverScreen extends Activity {


    private Button stopAlarm, snoozeAlarm, closeAlarm;
    private TextView tvAlarmName, tvTime;
    private List<AlarmDetails> mAlarmList;
    private DbManager dbManager;
    private int lastIndex;
    private PowerManager.WakeLock wl;
    private int id;
    /**
     * Loaded only in getVisibilityOfButtons, which runs when the service connects; until then it
     * stays 0, and startPuzzle launches nothing.
     */
    private int dissmissMode;
    private InterstitialAd interstitialAd;

    /**
     * Null until onServiceConnected runs, and set back to null on disconnect, so readers of
     * snoozeRepeat check it first.
     */
    private AddAlarmService mBoundService;

    /**
     * Set as soon as the bind is requested, so doUnbindService unbinds once and later calls do
     * nothing.
     */
    private boolean mIsBound;


    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not only keeping it
        // on; onDestroy releases it.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wl.acquire();

        dbManager = DbManager.getInstance(getApplicationContext());

        setContentView(R.layout.activity_alarm_receiver_screen);


        stopAlarm = (Button) findViewById(R.id.stopAlarm);
        snoozeAlarm = (Button) findViewById(R.id.snoozeAlarm);
        closeAlarm = (Button) findViewById(R.id.closeAlarm);

        tvAlarmName = (TextView) findViewById(R.id.tvAlarmName);
        tvTime = (TextView) findViewById(R.id.tvTime);

        Intent mIntent = getIntent();

        // Bundle.getInt returns 0 when the key is absent, so a missing id looks up alarm 0.
        id = mIntent.getExtras().getInt("alarm_id_from_alarm_service");
        mAlarmList = dbManager.getAlarmByAlarmId(id);

        // Index of the last matching row; every later read uses this row. If the list is empty,
        // the alarm was deleted and the screen closes.
        lastIndex = mAlarmList.size() - 1;

        // setActiveMode runs before any view is filled, so a one-time alarm is deactivated even
        // though the screen goes on to display it.
        if (mAlarmList.size() != 0) {
            setActiveMode();
        } else {
            finish();
            return;
        }
        tvAlarmName.setText(mAlarmList.get(lastIndex).getAlarmName());
        setTimeText();

        // Binding is asynchronous; button visibility is settled later in onServiceConnected, not
        // here.
        doBindService();
        setOnClickListenerOnAllButtons();

        initAdSdks();
    }

    /**
     * Builds an interstitial ad and starts loading it with a default request; loading runs in the
     * background and does not block onCreate.
     */
    private void initAdSdks(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Each analytics session starts here and ends in onStop, so it spans the time the screen
        // is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Converts the stored 24-hour value to 12-hour text: 13:07 gives "01:07 PM", 12:30 gives
     * "12:30 PM", and hour 0 is not changed, so 00:05 gives "00:05 AM". Hours and minutes below 10
     * get a leading zero.
     */
    private void setTimeText() {
        String hours, minutes, period = "";
        int mHours = mAlarmList.get(lastIndex).getHour();
        hours = "" + mHours;

        int mMinutes = mAlarmList.get(lastIndex).getMinute();
        minutes = "" + mMinutes;

        if (mHours > 12) {
            mHours -= 12;
            hours = "" + mHours;
            period = "PM";
        } else if (mHours < 12) {
            period = "AM";
        } else if (mHours == 12) {
            period = "PM";
        }
        if (mHours < 10) {
            hours = "0" + mHours;
        }

        if (mMinutes < 10) {
            minutes = "0" + mMinutes;
        }
        tvTime.setText(new StringBuilder().append(hours).append(":").append(minutes).append(" ").append(period).toString());
    }

    private void setActiveMode() {
        // A repeat-days value of "1" marks a one-time alarm, the same code the list adapter shows
        // as ONCE; the row is updated by its own id, not by the alarm id from the intent.
        if (mAlarmList.get(lastIndex).getAlarmRepeatDays().equalsIgnoreCase("1")) {
            dbManager.updateActiveMode("Deactive", mAlarmList.get(lastIndex).getId());
        }
    }


    /**
     * In mode 0, with no puzzle, Close is hidden and Stop shown at once. Snooze appears only when
     * the service still allows snoozes (snoozeRepeat at least 1) and the alarm has snooze turned
     * on. For other modes the buttons keep the layout's initial visibility.
     */
    private void getVisibilityOfButtons() {
        dissmissMode = mAlarmList.get(lastIndex).getDissmissMode();

        if (dissmissMode == 0) {
            closeAlarm.setVisibility(View.GONE);
            stopAlarm.setVisibility(View.VISIBLE);
            if (mBoundService != null && mBoundService.snoozeRepeat >= 1) {
                if (mAlarmList.get(lastIndex).isSnooze() == 1) {
                    snoozeAlarm.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setOnClickListenerOnAllButtons() {
        closeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPuzzle();
            }
        });

        stopAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the ringing in the bound service, then ResetAlarmClass.resetAlarm runs
                // with the application context before the screen closes.
                mBoundService.stopAlarm();
                Toast.makeText(getApplicationContext(), "Alarm Dismissed", Toast.LENGTH_SHORT).show();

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




    private void startPuzzle() {
        // Modes 1 to 5 each open one puzzle activity with request code 1, which onActivityResult
        // checks; only the math puzzle gets an extra, the stored difficulty level. Any other mode
        // value starts nothing.
        if (dissmissMode == 1) {
            Intent mIntent = new Intent(this, MathPuzzleScreen.class);
            mIntent.putExtra(Constants.SELECTED_LEVEL_FROM_ALARM_RECEIVER, mAlarmList.get(lastIndex).getMathPuzzleLevel());
            startActivityForResult(mIntent, 1);
        } else if (dissmissMode == 2) {
            Intent mIntent = new Intent(this, CaptchaPuzzleScreen.class);
            startActivityForResult(mIntent, 1);
        } else if (dissmissMode == 3) {
            Intent mIntent = new Intent(this, ShakePuzzleActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (dissmissMode == 4) {
            Intent mIntent = new Intent(this, FixImagePuzzleActivity.class);
            startActivityForResult(mIntent,1);
        }else if(dissmissMode == 5){
            Intent mIntent = new Intent(this, MemorizeCardsPuzzle.class);
            startActivityForResult(mIntent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Accepts RESULT_OK (-1) or a literal 1. A failed captcha returns RESULT_CANCELED (0), so
        // Close stays visible and the user can start the puzzle again.
        if (resultCode == RESULT_OK || resultCode == 1) {
            if (requestCode == 1) {
                closeAlarm.setVisibility(View.GONE);
                stopAlarm.setVisibility(View.VISIBLE);
                // The service may be disconnected, or not yet reconnected after recreation.
                if (mBoundService != null && mBoundService.snoozeRepeat >= 1) {
                    if (mAlarmList.get(lastIndex).isSnooze() == 1) {
                        snoozeAlarm.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Left empty so Back cannot leave the screen; only Stop or Snooze close it.
     */
    @Override
    public void onBackPressed() {

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((AddAlarmService.LocalBinder) service).getService();

            Log.d("Binding.java", "called onServiceConnected. statusCode: ");
            // Called here rather than in onCreate because it reads the service's snoozeRepeat,
            // which exists only after the bind completes.
            getVisibilityOfButtons();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mBoundService = null;
            Log.d("Binding", "called onServiceDisconnected");
        }
    };

    /**
     * The explicit component intent with BIND_AUTO_CREATE creates the service if it is not
     * running, and the result arrives through mConnection.
     */
    void doBindService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process.
        bindService(new Intent(AlarmReceiverScreen.this, AddAlarmService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            Log.d("doUnbindService", "Binding.java statusCode: ");
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds first, then releases the wake lock taken in onCreate.
        doUnbindService();
        if (wl != null) {
            wl.release();
        }
    }
}
