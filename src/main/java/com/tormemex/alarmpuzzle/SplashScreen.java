package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.JSONParser;
import com.tormemex.alarmpuzzle.utils.ResetAlarmClass;

/**
 * SplashScreen class.
 * 
 * initialize the app and gets config 
 * values from server.
 * 
 *
 */
public class SplashScreen extends Activity 
{
	/**
	 * The link.
	 */
	private static final String LINK = "http://config.example/ads/marketing.php?appid=";
	
	/**
	 * The app enter count .
	 */
	private static final String APP_ENTER_COUNT = "app_enter_count";
	
	/**
	 * The preference name.
	 */
	private static final String PREFERENCE_NAME = "prefs";

	/**
	 * The prefs.
	 */
	SharedPreferences prefs;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		prefs = getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();

		// Missing key reads as 0, so the first launch stores 1 and each launch after adds one.
		int appCount = prefs.getInt(APP_ENTER_COUNT, 0);

		appCount = appCount + 1;
		prefEditor.putInt(APP_ENTER_COUNT, appCount);

		// commit() writes synchronously, so the count is on disk before the network request or the
		// next screen starts.
		prefEditor.commit(); // applies the changes

		// Code to set particular orientation for tablet
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		// Only large screens are forced into sensor landscape; every other size keeps the manifest
		// orientation.
		switch(screenSize) {
		        case Configuration.SCREENLAYOUT_SIZE_LARGE: 
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		            break;

		        default:
		    }
		
		/**
		 * Reset the alarm class.
		 */
		//setting all previously saved alarm again
		ResetAlarmClass.resetAlarm(getApplicationContext());
		
		/**
		 * Check the Internet Connection then call the webservice
		 */
		if(isOnline(this))
		{
			//getting the app config file from our web server
			new GetConfigFile().execute(LINK + 1000020);
		}
		else
		{
			//simply move to home screen screen
			new Handler().postDelayed(new Runnable()
			{

				// Offline path waits 2000 ms so the splash stays visible, then opens the same
				// screen the online path opens.
				@Override
				public void run() 
				{
					Intent mIntent = new Intent(SplashScreen.this,TabletHomeScreenTabs.class);
					startActivity(mIntent);
					// finish() takes the splash off the back stack, so back from the home screen
					// does not return here.
					finish();
				}
			}, 2000);
		}
	}

	/**
	 * Checking Internet Connectivity.
	 *
	 * @param mContext the m context
	 * @return true, if active network info not null and connected or connecting
	 */
	private boolean isOnline(Context mContext)
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a connecting network as online; with no active network getActiveNetworkInfo
		// returns null and this is false.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * GetConfigFile class
	 *
	 * get config values from server.
	 *
	 */
	private class GetConfigFile extends AsyncTask<String, Void, Void>
	{
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(String... params) 
		{
			// Hit the URL and get the config file
			String jsonConfigString = new JSONParser().getJSONFromUrl(params[0]);

			// Store the file in the SharedPeferences
			if (jsonConfigString != null)
			{
				// Runs on the background thread; prefs is the field set in onCreate, so onCreate
				// must finish before execute is called.
				Editor prefEditor = prefs.edit();
				prefEditor.putString(Constants.CONFIG_FILE, jsonConfigString);
				prefEditor.commit();
			}
			// When the fetch returns null, the previously stored config_file is left as it was.
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			// Navigation happens whether or not the fetch succeeded, since onPostExecute always
			// runs after doInBackground.
			super.onPostExecute(result);

			// After fetching the file move to the next activity
			Intent mIntent = new Intent(SplashScreen.this,TabletHomeScreenTabs.class);
			startActivity(mIntent);
			finish();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Back is swallowed so the splash cannot be left before it hands over to the next screen.
		return;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
