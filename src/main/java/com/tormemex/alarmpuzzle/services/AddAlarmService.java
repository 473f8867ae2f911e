package com.tormemex.alarmpuzzle.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.tormemex.alarmpuzzle.AlarmReceiverScreen;
import com.tormemex.alarmpuzzle.R;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.tablet.TabletAlarmReceiverScreen;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/**
 * Rings one alarm in the foreground and is bound by the ringing screen, which calls snoozeAlarm or
 * stopAlarm.
 */
public class AddAlarmService extends Service {
    
    private NotificationManager mNotificationManager;
    private Method mStartForeground;
    private Method mStopForeground;
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    
    
    
	private DbManager dbManager;
	private int mId;
	boolean stop;
	private Vibrator vibrator;
	private String ringMode;
	
	private static final String PREFERENCE_NAME="prefs";
	
	private final IBinder mBinder = new LocalBinder();
	
	
	
	//Check wether this service is running or not
	 private static boolean isRunning = false;

	
	
	 List<AlarmDetails> mAlarmList;
	 
	 int lastIndex;
	 public int snoozeRepeatFromDb;
	 public int snoozeRepeat;
		
	
	 
	 Handler mHandler;
	
	
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// Repeat starts are dropped here, and START_NOT_STICKY keeps the system from restarting
		// the service with a null intent.
		if (!isRunning) {
			
			//create dbManager
			dbManager = DbManager.getInstance(this);
			
			
			
			//onStartCommand called
			isRunning = true;

			//Set intent for the activity which we wants to start
			Intent mIntent = new Intent(this, AlarmReceiverScreen.class);
			Intent mIntentTablet = new Intent(this , TabletAlarmReceiverScreen.class);
			
			mIntentTablet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			

			
			

			//Calendar instance
			Calendar mCalendar = Calendar.getInstance();

			//Get AlarmRepeatDays Which is passed from Broadcast Receiver
			String alarmRepeat = intent.getExtras().getString("alarmRepeatExtra");

			
			
			//Get Id of Alarm
			mId = intent.getExtras().getInt("alarm_id");
			
			
			mIntent.putExtra("alarm_id_from_alarm_service", mId);
			mIntentTablet.putExtra("alarm_id_from_alarm_service", mId);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the codes tested here run from "3" to "9",
			// leaving "1" free to mean every day.
			String dayOfWeek = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK)+ 2);				
			
			
			
			//Create ArrayList from information in Database
			mAlarmList = dbManager.getAlarmByAlarmId(mId);

			// Snooze reschedules pass "1", so a snoozed alarm always rings whatever the weekday; an
			// alarm deleted after it was scheduled has no row and does not ring.
			if ((alarmRepeat.contains(dayOfWeek) || alarmRepeat.contains("1")) && mAlarmList.size() != 0) {

				// Large screens get the tablet layout; this test is repeated in showNotification
				// and the two must agree.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_LARGE) {
						startActivity(mIntentTablet);
					    
					} else {
					    startActivity(mIntent);
					}
				
				
				
				
				
				//Handler used to post volume changes back to this thread
				mHandler  = new Handler();
				
				
				
				//Index of the last row, which every later read uses
				lastIndex = mAlarmList.size()-1;
				
				
				showNotification();
				
				//Remaining snooze count, falling back to the value stored for the alarm
				snoozeRepeatFromDb = mAlarmList.get(lastIndex).getSnoozeRepeat();
				SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				// A stored count overrides the database value, so this alarm's snoozes left from a
				// previous ring carry over until stopAlarm removes it.
				snoozeRepeat = settings.getInt("snooze_repeat" + mId, snoozeRepeatFromDb);
				
				
				
				
				//Start Alarm
				startAlarm();
				
			}else{
				
				//Stopping self because Alarm is not repeated today or no longer exists
				stopSelf();

			}

		}

		return START_NOT_STICKY;

	}


	
	private void startAlarm() {
		
		//Get ring mode from database
		ringMode = mAlarmList.get(lastIndex).getAlarmRingMode();
		
		
		if (ringMode.equalsIgnoreCase("Ring Only")) {
			
			playSound(this, getAlarmUri());
			
		}else if (ringMode.equalsIgnoreCase("Vibrate Only")) {
			
			startVibrator();
			
		}else {
			
			startVibrator();
			playSound(this, getAlarmUri());
		}
		
	}

	
	private void startVibrator() {
		
		
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Waits 0 ms, buzzes 200 ms, pauses 500 ms; repeat index 0 loops the pattern until
		// cancel().
		long[] pattern = { 0, 200, 500};
 
		//start its vibrate feature
		vibrator.vibrate(pattern, 0);
		
	}
	
	
	
	MediaPlayer mMediaPlayer;
	private static final int MAX_VOLUME = 100;
	int currentVolume ; 

	
	//Play the specified sound for the alarm, fading it in if crescendo is set
	private void playSound(Context context, Uri alert) {
		

		mMediaPlayer = new MediaPlayer();
		try {

			mMediaPlayer.setDataSource(context, alert);
			
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			
			currentVolume = mAlarmList.get(lastIndex).getAlarmVolume();
			
			// Log curve from 0 to 1, so a setting of 50 gives 1 - ln50/ln100, about 0.15.
			final float volume = (float) (1 - (Math.log(MAX_VOLUME
					- currentVolume) / Math.log(MAX_VOLUME)));
			mMediaPlayer.setVolume(volume, volume);
			
			
			int cresendo = mAlarmList.get(lastIndex).getCrescendo();
			
			if (cresendo == 1) {
				// With crescendo on, playback starts silent and the thread below raises the
				// volume.
				mMediaPlayer.setVolume(0, 0);
			}
				
			
			// If the alarm stream is muted, nothing is prepared or started, though mMediaPlayer
			// stays non-null.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				
				
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
             
		} catch (IOException e) {
			// An unreadable tone falls back to the default one.
			Uri defaultTone = Uri.parse("android.resource://com.tormemex.alarmpuzzle/" + R.raw.mystryl);
			if (!defaultTone.equals(alert)) {
				mMediaPlayer.release();
				playSound(context, defaultTone);
				return;
			}
		}
		
		new Thread(new Runnable() {
		     
			int cresendo = mAlarmList.get(lastIndex).getCrescendo();
			// Number of 100 ms steps; for example, 2 gives 1200 steps, about two minutes.
			float time = mAlarmList.get(lastIndex).getTimeToMaxVolume()
					* 600;
			int minimumVolume = 0;
			// Per-step rise; for example, a setting of 60 over 600 steps rises 0.1 each step,
			// ending near 0.6 after the division by 100.
			float increament = (currentVolume - minimumVolume) / time;

			@Override
            public void run() {

                if (cresendo == 1) {
                	
                	for (int i = 0; i < time; i++) {
                        // stopAlarm sets this to end the fade; snoozeAlarm does not, so the fade
                        // keeps looping after a snooze.
                        if(stop) {
                            break;
                        	}

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    	}
                    final int j = i;
                    // Changes are posted back to mHandler, the handler created on the service
                    // thread, rather than made from this background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	
                            final float changeVolume = ((minimumVolume
                                        + (increament * j)) / 100);
                            // The player is released and nulled on stop or snooze, so a late step
                            // must skip it.
                            if (mMediaPlayer!=null)
                            mMediaPlayer.setVolume(changeVolume,
                                changeVolume);
                        }
                    });
                	}
                } else {

                   final float volume = (float) (1 - (Math.log
                        (MAX_VOLUME - currentVolume) / Math.log
                        (MAX_VOLUME)));

                    mMediaPlayer.setVolume(volume, volume);

                }

            }}).start();


    }
	
	Boolean stop_receive_data=false;

	@Override
	public IBinder onBind(Intent intent) {

		Log.i("onBind", "called in LocalService");
		Log.i("onBind", "intent: " + intent.toString());
		Log.i("onBind", "mBinder: " + mBinder);
		return mBinder;
	}
	
	
	/**
	 * Schedules the next ring before the count is decreased and saved, then silences this ring and
	 * stops the service.
	 */
	public void snoozeAlarm(){
		
		
		addAlarm();
		snoozeRepeat--;
		
		
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("snooze_repeat" + mId, snoozeRepeat);
		editor.commit();

	
		if (ringMode.equalsIgnoreCase("Ring Only")) {
			
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
		}else if (ringMode.equalsIgnoreCase("Vibrate Only")) {

			vibrator.cancel();
			
		}else {
			
			vibrator.cancel();
			
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
		}
		
		stopForegroundCompat(R.string.local_service_stopped);
	}
	 
	/**
	 * Snooze fires this same service again after getSnoozeTime minutes, with the action and
	 * request code both set from the alarm id.
	 */
	private void addAlarm() {

		Calendar mCalNow = Calendar.getInstance();
		int snoozeMinutes = mAlarmList.get(lastIndex).getSnoozeTime();
		String snoozeMinuteText = "minute";
		if (snoozeMinutes > 1) {
			snoozeMinuteText = "minutes";
		}
		mCalNow.add(Calendar.MINUTE, snoozeMinutes);

		Intent alarmIntent = new Intent(AddAlarmService.this,
				AddAlarmService.class);

		// Using the id as the action keeps PendingIntents for different alarms distinct, so
		// FLAG_UPDATE_CURRENT replaces only this alarm's snooze.
		alarmIntent.setAction(mId + "");
		alarmIntent.putExtra("alarm_id", mId);
		alarmIntent.putExtra("alarmRepeatExtra", "1");
		final PendingIntent pendingIntent = PendingIntent.getService(
				AddAlarmService.this, mId, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, mCalNow.getTimeInMillis(),
				pendingIntent);

		Toast.makeText(
				AddAlarmService.this,
				"Alarm Snoozed for " + snoozeMinutes + " " + snoozeMinuteText,
				Toast.LENGTH_SHORT).show();

	}
	 
	 
	public void stopAlarm(){
		
		Log.d("TAG", "XXXXX " + ringMode);
		stop = true;
		
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Clearing the saved count makes the next ring start again from the database snooze value.
		if (settings.contains("snooze_repeat" + mId)) {
		
			SharedPreferences.Editor editor1 = settings.edit();
			editor1.remove("snooze_repeat" + mId);
			editor1.commit();
			
		}
	
		if (ringMode.equalsIgnoreCase("Ring Only")) {
			
			// The player may already be null after a snooze, so it is checked before release.
			if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			}
			
		}else if (ringMode.equalsIgnoreCase("Vibrate Only")) {

			
			vibrator.cancel();
			
		}else {
			
			vibrator.cancel();
			if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			}
		}
		stopForegroundCompat(R.string.local_service_stopped);
	}
	 
	 
	 
	 
	//Method to get Alarm Uri
	private Uri getAlarmUri() {

		String alarmRingtoneUri = mAlarmList.get(lastIndex).getAlarmRingtone();
		
		Uri alert = null;
		
		//if ringtone uri is not blank
		if(!alarmRingtoneUri.equals("")){
			
			//Get Alarm Ringtone Path
			String alarmRingtonePath  = getPath(Uri.parse(alarmRingtoneUri));
			
			
			//Create file object for that path
			File file = new File(alarmRingtonePath); 
			
			//if file exists
			if (file.exists()) {
				
				alert = Uri.parse(alarmRingtoneUri); 
				
			}else{

				Toast.makeText(this, "File does not exist, Playing default sound", Toast.LENGTH_SHORT).show();
				
			}
			
		}
		
		//if ring tone does not set yet, by default it will be null, so we have to give some default ringtone to play from out raw folder
		if(alert == null){
			
			Log.d("TAG", "XXXXX default tone");
			// Fallback when no ringtone is set or its file cannot be found.
			alert = Uri.parse("android.resource://com.tormemex.alarmpuzzle/" + R.raw.mystryl);
		}
		
		return alert;
	}
	
	
	
	
	
	//Method to get Absolute path of the file from it uri
	private String getPath(Uri uri) { 

		String selectedImagePath="";
		
		String[] projection = { MediaStore.Images.Media.DATA };
		
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
 
		if(cursor!=null){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if(cursor.moveToFirst()){
				selectedImagePath = cursor.getString(column_index);
			}
			cursor.close();
		}
		
		return selectedImagePath;
	}

	
	/**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	
    	
    	public AddAlarmService getService() {
            // Return this instance of the service so clients can call public methods
            return AddAlarmService.this;
        }
    }
	
    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            // Looked up by reflection so the class still loads on platforms without these methods.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
    }
    
    
    
    private void showNotification() {
        // Same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.local_service_started);

        Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
        
        // Creates an explicit intent for an Activity in your app
        Intent mIntent = new Intent(this, AlarmReceiverScreen.class);
        Intent mIntentTablet = new Intent(this, TabletAlarmReceiverScreen.class);
        mIntentTablet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        
        
        mIntent.putExtra("alarm_id_from_alarm_service", mId);
        mIntentTablet.putExtra("alarm_id_from_alarm_service", mId);
        
        
        PendingIntent contentIntent;

          // PendingIntent request code 0 is shared by both branches, so each new notification
          // reuses the same slot; FLAG_UPDATE_CURRENT gives it this alarm's id.
          if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
          Configuration.SCREENLAYOUT_SIZE_LARGE) {
        	   contentIntent = PendingIntent.getActivity(this, 0,
        		        mIntentTablet, PendingIntent.FLAG_UPDATE_CURRENT);
              
          } else {
        	  contentIntent = PendingIntent.getActivity(this, 0,
        		        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          }
        
        notification.setLatestEventInfo(this, getText(R.string.local_service_label),
                text, contentIntent);


        // Keeps the process in the foreground while ringing so the system is less likely to kill
        // it.
        startForegroundCompat(R.string.local_service_label, notification);
    }
    
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
            } catch (IllegalAccessException e) {
                // Should not happen.
            }
            return;
        }

        // Fall back on the old API.
        stopForeground(true);
        mNotificationManager.notify(id, notification);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
            } catch (IllegalAccessException e) {
                // Should not happen.
            } finally{
            	// In the finally block, so the service stops even when the reflective call fails.
            	stopSelf();
            }
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        mNotificationManager.cancel(id);
        stopForeground(false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
    	// onDestroy also stops the foreground state, and isRunning is cleared only here, so a new
    	// alarm can start only after destruction.
    	stopForegroundCompat(R.string.local_service_stopped);
    	stop_receive_data = true;
    	isRunning = false;
    }
    

}
