package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormemex.alarmpuzzle.models.LapTimePojo;
import com.tormemex.alarmpuzzle.utils.ShimmerTextClass;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * StopWatchScreen.
 *
 */
public class StopWatchScreen extends Fragment implements OnClickListener
{
	/**
	 * The start.
	 */
	private int start;

	/**
	 * The text timer.
	 */
	private TextView textTimer;
	
	/**
	 * The text milli seconds.
	 */
	private TextView textMilliSeconds;

	/**
	 * The tv go ads free.
	 */
	private ShimmerTextView tvGoAdsFree;

	/**
	 * The btn click array.
	 */
	Button[] btnClickArray = new Button[4];

	/**
	 * The start time.
	 */
	private long startTime = 0L;

	/**
	 * The myHandler.
	 */
	private Handler myHandler = new Handler();

	/**
	 * The time in millies.
	 */
	private long timeInMillies = 0L;
	
	/**
	 * The time swap.
	 */
	private long timeSwap = 0L;
	
	/**
	 * The final time.
	 */
	private long finalTime = 0L;
	
	/**
	 * The previous time.
	 */
	private long previousTime = 0L;

	/**
	 * The text.
	 */
	private String text= "00:00:00";
	
	/**
	 * The text stop watch milli seconds.
	 */
	private String textStopWatchMilliSeconds = "000";

	/**
	 * The active reset.
	 */
	private Drawable activeReset;
	
	/**
	 * The deactive reset.
	 */
	private Drawable deactiveReset;
	
	/**
	 * The active lap.
	 */
	private Drawable activeLap;
	
	/**
	 * The deactive lap.
	 */
	private Drawable deactiveLap;
	
	/**
	 * The list.
	 */
	private ListView list;
	
	/**
	 * The m laps list.
	 */
	private ArrayList<LapTimePojo> mLapList = new ArrayList<LapTimePojo>();

	/**
	 * The m custom adapter lap.
	 */
	private CustomAdapterLap mCustomAdapterLap;
	
	/**
	 * The lap counter.
	 */
	private int lapCounter = 1;

	/**
	 * The updateTimerMethod.
	 */
	private Runnable updateTimerMethod = new Runnable()
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			// Elapsed time of the current run only; timeSwap holds the total of earlier runs ended
			// by Stop.
			timeInMillies = Calendar.getInstance().getTimeInMillis()
					- startTime;
			finalTime = timeSwap + timeInMillies;
			// Example: finalTime 3723456 gives 1 hour, 2 minutes, 3 seconds and 456 ms.
			int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int hour = minutes / 60;
			minutes = minutes % 60;
			int milliseconds = (int) (finalTime % 1000);

			text = String.format("%02d", hour) + ":"
					+ String.format("%02d", minutes) + ":"
					+ String.format("%02d", seconds);

			textStopWatchMilliSeconds = String.format("%03d", milliseconds);

			textTimer.setText(text);
			textMilliSeconds.setText(textStopWatchMilliSeconds);

			// Re-posts with no delay, so the display refreshes on every main-loop pass until
			// removeCallbacks is called.
			myHandler.postDelayed(this, 0);
		}
	};

	/** Called while the fragment is creating . */
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View mStopWatchFragmentView = inflater.inflate(
				R.layout.activity_stop_watch_screen, null);

		// initialize all the necessary fragment components

		// initialize and set onclick listeners on all buttons
		textTimer = (TextView) mStopWatchFragmentView.findViewById(R.id.timerText);
		textMilliSeconds = (TextView) mStopWatchFragmentView.findViewById(R.id.stopwatchMilliSeconds);

		btnClickArray[0] = (Button) mStopWatchFragmentView
				.findViewById(R.id.btnStart);
		btnClickArray[1] = (Button) mStopWatchFragmentView
				.findViewById(R.id.btnStop);
		btnClickArray[2] = (Button) mStopWatchFragmentView
				.findViewById(R.id.btnReset);
		btnClickArray[3] = (Button) mStopWatchFragmentView
				.findViewById(R.id.btnLap);

		// Every button shares this fragment as listener; onClick tells them apart by reference.
		for (int i = 0; i < btnClickArray.length; i++)
		{
			btnClickArray[i].setOnClickListener(this);

		}

		activeReset = getResources().getDrawable(R.drawable.resetbutton);
		deactiveReset = getResources().getDrawable(R.drawable.reset_deactive);

		activeLap = getResources().getDrawable(R.drawable.lapbutton);
		deactiveLap = getResources().getDrawable(R.drawable.lap_deactive);

		return mStopWatchFragmentView;
	}

	/** Called when the fragment activity is being created. */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// disabling buttons
		btnClickArray[2].setEnabled(false);
		btnClickArray[3].setEnabled(false);

		// setting deactive images
		btnClickArray[2].setBackgroundDrawable(deactiveReset);
		btnClickArray[3].setBackgroundDrawable(deactiveLap);

		list = (ListView) getView().findViewById(R.id.lv_all_laps);
		mCustomAdapterLap = new CustomAdapterLap(getActivity(),mLapList);
		list.setAdapter(mCustomAdapterLap);

		tvGoAdsFree = (ShimmerTextView) getView().findViewById(R.id.shimmer_tv);
	}

	@Override
	public void onClick(View v)
	{
		// Start: the run begins from now and is added to timeSwap when Stop is pressed; Reset
		// stays disabled while running.
		if (v == btnClickArray[0])
		{
			// simply if the stopwatch is deactivated then activating it
			// enabling and disabling buttons

			btnClickArray[2].setEnabled(false);
			btnClickArray[3].setEnabled(true);

			// setting deactive images

			btnClickArray[2].setBackgroundDrawable(deactiveReset);
			btnClickArray[3].setBackgroundDrawable(activeLap);

			// setting start variable to track whether it is started

			start = 1;
			startTime = Calendar.getInstance().getTimeInMillis();
			// Laps count running time only: Stop leaves previousTime as minus the run since the
			// last lap (0 at first and after Reset), so the lap goes on from there.
			previousTime += startTime;
			myHandler.postDelayed(updateTimerMethod, 0);


			btnClickArray[0].setVisibility(View.GONE);
			btnClickArray[1].setVisibility(View.VISIBLE);
		} 
		else if (v == btnClickArray[1]) 
		{
			// simply if the stopwatch is activated then deactivating it
			start = 2;
			// Folds the current run into timeSwap so a later Start continues from the total shown.
			timeSwap = timeSwap + timeInMillies;
			previousTime -= startTime + timeInMillies;
			myHandler.removeCallbacks(updateTimerMethod);
			
			btnClickArray[1].setVisibility(View.GONE);
			btnClickArray[0].setVisibility(View.VISIBLE);

			// enabling and disabling buttons
			btnClickArray[2].setEnabled(true);
			btnClickArray[3].setEnabled(false);

			// setting deactive images
			btnClickArray[2].setBackgroundDrawable(activeReset);
			btnClickArray[3].setBackgroundDrawable(deactiveLap);


		}
		else if (v == btnClickArray[2])
		{
			// simply reset the stopwatch i.e. setting all the initial values
			// enabling and disabling buttons

			btnClickArray[2].setEnabled(false);
			btnClickArray[3].setEnabled(false);

			// setting deactive images
			btnClickArray[2].setBackgroundDrawable(deactiveReset);
			btnClickArray[3].setBackgroundDrawable(deactiveLap);

			// start 2 makes onResume show the saved text instead of treating the watch as running.
			start = 2;
			timeSwap = 0L;
			previousTime = 0L;

			// Removed before the text is cleared so a pending tick cannot overwrite the reset
			// display.
			myHandler.removeCallbacks(updateTimerMethod);

			textTimer.setText("00:00:00");
			textMilliSeconds.setText("000");

			text= "00:00:00";
			textStopWatchMilliSeconds = "000";

			// clearing all laps as they become invalid after stopwatch reset
			mLapList.removeAll(mLapList);
			lapCounter = 1;


			// notifying the adapter so that it removes contents from the timer view
			mCustomAdapterLap.notifyDataSetChanged();

			btnClickArray[1].setVisibility(View.GONE);
			btnClickArray[0].setVisibility(View.VISIBLE);

		}
		else if(v == btnClickArray[3])
		{
			// Lap time call

			long lapTimeMillies = 0L;

			// Lap time is wall-clock time since previousTime, which Start moves on past any pause
			// between Stop and Start.
			lapTimeMillies = Calendar.getInstance().getTimeInMillis()
					- previousTime;

			int seconds = (int) (lapTimeMillies / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int hour = minutes / 60;
			minutes = minutes % 60;
			int milliseconds = (int) (lapTimeMillies % 1000);

			String lapTime = String.format("%02d", hour) + ":"
					+ String.format("%02d", minutes) + ":"
					+ String.format("%02d", seconds);

			String lapMilliSeconds = String.format("%03d", milliseconds);

			LapTimePojo mLapTimePojo = new LapTimePojo();

			// Lap counter stuff
			if(lapTime.equalsIgnoreCase("00:00:00") && lapMilliSeconds.equalsIgnoreCase("000"))
			{
				Toast.makeText(getActivity(), "You should start stop watch first",Toast.LENGTH_SHORT).show();
			}
			else
			{
				// checking screen size
				int sizeX = getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK;

				if(sizeX == Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					mLapTimePojo.setLapCouter("Lap " + String.valueOf(lapCounter)+ "       -");
					mLapTimePojo.setLapTimeHourMinutes(lapTime);
					mLapTimePojo.setLapMilliSeconds(lapMilliSeconds);
				}
				else
				{
					mLapTimePojo.setLapCouter("Lap " + String.valueOf(lapCounter)+ "     -");
					mLapTimePojo.setLapTimeHourMinutes(lapTime);
					mLapTimePojo.setLapMilliSeconds(lapMilliSeconds);
				}
				// Inserted at index 0 so the newest lap is listed first.
				mLapList.add(0,mLapTimePojo);
				mCustomAdapterLap.notifyDataSetChanged();
				lapCounter++;
				// Taken after the list update, so the next lap starts from this moment.
				previousTime = Calendar.getInstance().getTimeInMillis();
			}
		}
	}
	
	/** Called while the fragment activity is resumming. */
	@Override
	public void onResume() 
	{
		super.onResume();
		// start is 0 before the first Start, so neither branch runs and the onActivityCreated
		// button state remains.
		if(start == 1)
		{
			btnClickArray[1].setVisibility(View.VISIBLE);
			btnClickArray[0].setVisibility(View.GONE);

			// enabling and disabling buttons
			btnClickArray[2].setEnabled(false);
			btnClickArray[3].setEnabled(true);

			// setting deactive images
			btnClickArray[2].setBackgroundDrawable(deactiveReset);
			btnClickArray[3].setBackgroundDrawable(activeLap);

			// onPause stopped the display updates of the running stopwatch
			myHandler.postDelayed(updateTimerMethod, 0);
		}
		else if(start == 2)
		{
			// if loop ends then simply setting the texts on timer and
			// milliseconds
			textTimer.setText(text);

			textMilliSeconds.setText(textStopWatchMilliSeconds);
		}
		ShimmerTextClass.startShimmer(tvGoAdsFree);
	}

	/** Stops the display updates while paused; onResume starts them again. */
	@Override
	public void onPause()
	{
		super.onPause();
		myHandler.removeCallbacks(updateTimerMethod);
	}
}
