package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tormemex.alarmpuzzle.utils.ShimmerTextClass;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * TimerScreen Fragment.
 * The Class TimerScreen.
 *
 */
public class TimerScreen extends Fragment implements OnClickListener 
{
	/**
	 * The start.
	 */
	private int start;
	
	/**
	 * The rl time picker.
	 */
	private RelativeLayout rlTimePicker;
	
	/**
	 * The btn set time.
	 */
	private Button btnSetTime;
	
	/**
	 * The btn set time picker.
	 */
	private Button btnSetTimePicker;
	
	/**
	 * The tv display time.
	 */
	private TextView tvDisplayTime;
	
	/**
	 * The btn start.
	 */
	private Button btnStart;
	
	/**
	 * The btn stop.
	 */
	private Button btnStop;
	
	/**
	 * The btn reset.
	 */
	private Button btnReset;
	
	/**
	 * The tp.
	 */
	private TimePicker tp;
	
	/**
	 * The active reset.
	 */
	private Drawable activeReset;
	
	/**
	 * The deactive reset.
	 */
	private Drawable deactiveReset;
	
	/**
	 * The active start.
	 */
	private Drawable activeStart;
	
	/**
	 * The deactive start.
	 */
	private Drawable deactiveStart;
	
	/**
	 * The active set time.
	 */
	private Drawable activeSetTime;
	
	/**
	 * The deactive set timer.
	 */
	private Drawable deactiveSetTimer;
	
	/**
	 * The tv go ads free.
	 */
	private ShimmerTextView tvGoAdsFree;
	
	/**
	 * The time dialog i d.
	 */
	static final int TIME_DIALOG_ID = 1;
	
	/**
	 * The m count down timer.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * The time.
	 */
	private long time;
	
	/**
	 * The hours.
	 */
	private int hours;
	
	/**
	 * The minutes.
	 */
	private int minutes;
	
	/**
	 * The seconds.
	 */
	private int seconds;
	
	/**
	 * The text.
	 */
	private String text;

	/**
	 * Releases each beep or buzz player once its sound has played.
	 */
	private MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	};

	/**
	 * Called when the fragment view is created.
	 *
	 * @param inflater the inflater
	 * @param container the container
	 * @param savedInstanceState the saved instance state
	 * @return the view
	 */
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View mTimerFragmentView = inflater.inflate(R.layout.activity_timer_screen, null);

		// reseting clock 24 hour time picker
		
		tp = (TimePicker) mTimerFragmentView.findViewById(R.id.tpTimer);
		// 24-hour mode lets the picker's hour act as a duration hour from 0 to 23.
		tp.setIs24HourView(true);

		// intializing all views
		rlTimePicker = (RelativeLayout) mTimerFragmentView.findViewById(R.id.rlTimePicker);
		btnSetTime = (Button) mTimerFragmentView.findViewById(R.id.btnSetTime);
		btnSetTimePicker = (Button) mTimerFragmentView.findViewById(R.id.btnSetTimePicker);
		tvDisplayTime = (TextView) mTimerFragmentView.findViewById(R.id.tvDisplayTime);
		btnStart = (Button) mTimerFragmentView.findViewById(R.id.btnStart);
		btnStop = (Button) mTimerFragmentView.findViewById(R.id.btnStop);
		btnReset = (Button) mTimerFragmentView.findViewById(R.id.btnReset);
		
		
		activeReset = getResources().getDrawable(R.drawable.resetbutton);
		deactiveReset = getResources().getDrawable(R.drawable.reset_deactive);

		activeStart = getResources().getDrawable(R.drawable.startbutton);
		deactiveStart = getResources().getDrawable(R.drawable.start_deactive);
		
		activeSetTime = getResources().getDrawable(R.drawable.set_timer);
		deactiveSetTimer = getResources().getDrawable(R.drawable.set_timer_deactive);
		
		
		// setting on click listener
		btnSetTime.setOnClickListener(this);
		btnSetTimePicker.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		
		
		// disabling the buttons
		btnReset.setEnabled(false);
		btnStart.setEnabled(false);
		
		btnReset.setBackgroundDrawable(deactiveReset);
		btnStart.setBackgroundDrawable(deactiveStart);
		
		
		// Blocking descendant focus keeps the picker from taking focus.
		rlTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		

		return mTimerFragmentView;
	}

	/** Called when the fragment activity is created. */
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		
		tvGoAdsFree = (ShimmerTextView) getView().findViewById(R.id.shimmer_tv);
	}

	@Override
	public void onClick(View v) 
	{
		// here set time, start, stop and reset stuff is handled

		if (v.getId() == R.id.btnSetTime) 
		{
			// for setting virtual square time picker
			btnReset.setEnabled(false);
			btnReset.setBackgroundDrawable(deactiveReset);
			
			tp.setCurrentHour(0);
			tp.setCurrentMinute(0);
			rlTimePicker.setVisibility(View.VISIBLE);
			
			btnSetTimePicker.setVisibility(View.VISIBLE);
			btnSetTime.setVisibility(View.GONE);
		}
		else if(v.getId() == R.id.btnSetTimePicker)
		{
			// when the set time button is initially clicked
			btnReset.setEnabled(true);
			btnStart.setEnabled(true);
			
			btnReset.setBackgroundDrawable(activeReset);
			btnStart.setBackgroundDrawable(activeStart);
			
			// Setting a new time cancels any running countdown and puts Start back in place of
			// Stop.
			if(mCountDownTimer != null)
			{
				start = 2;
				mCountDownTimer.cancel();
				
				btnStart.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
			}
		
			hours = tp.getCurrentHour();
			minutes = tp.getCurrentMinute();
			
			// A zero duration leaves Start and Reset disabled.
			if(hours == 0 && minutes == 0)
			{
				btnReset.setEnabled(false);
				btnStart.setEnabled(false);
				
				btnReset.setBackgroundDrawable(deactiveReset);
				btnStart.setBackgroundDrawable(deactiveStart);
			}
			
			// minutes*60 is always a multiple of 60, so seconds is always 0 here.
			seconds = minutes*60;
			seconds = seconds%60;
			
			
			text = String.format("%02d", hours) + ":"
			+ String.format("%02d", minutes) + ":"
			+ String.format("%02d", seconds);
			
			
			// setting the time long generated from hours and minutes.
			time = (hours * 3600 + minutes * 60 + seconds) * 1000;
			

			rlTimePicker.setVisibility(View.GONE);
			
			
			btnSetTime.setVisibility(View.VISIBLE);
			btnSetTimePicker.setVisibility(View.GONE);

			tvDisplayTime.setText(text);
		}
		else if (v.getId() == R.id.btnStart) 
		{
			// simple start button
			btnReset.setEnabled(false);
			btnReset.setBackgroundDrawable(deactiveReset);
			
			
			
			// time is 0 before a time is set and after Reset.
			if (time != 0) // checking for time not equal to zero
			{
				btnSetTime.setEnabled(false);
				btnSetTime.setBackgroundDrawable(deactiveSetTimer);
				start =1;
				// A new timer is built from the remaining time, so Start after Stop resumes where
				// the countdown stopped.
				mCountDownTimer = new CountDownTimer(time, 1000) 
				{
					public void onTick(long millisUntilFinished) 
					{
						// Example: 3725000 ms left gives 1 hour, 2 minutes, 5 seconds.
						seconds = (int) (millisUntilFinished / 1000) % 60;
						minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
						hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
						
						// calculating the time every second according to the time ticks
						time = (hours * 3600 + minutes * 60 + seconds) * 1000;
						
						
						text = String.format("%02d", hours) + ":"
						+ String.format("%02d", minutes) + ":"
						+ String.format("%02d", seconds);

						// setting the text view after calculation
						tvDisplayTime.setText(text);
						
						// Plays the beep resource on every tick while 10 seconds or fewer remain.
						if (millisUntilFinished / 1000 <= 10) // last 10 seconds beep it
						{
							int resID=getResources().getIdentifier("beep","raw",getActivity().getPackageName());
							MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(),resID);
							mediaPlayer.setOnCompletionListener(releasePlayer);
							mediaPlayer.start();
						}
						
					}

					public void onFinish() 
					{
						// making text zero
						tvDisplayTime.setText("00:00:00");

						Toast.makeText(getActivity(), "Time's Up", Toast.LENGTH_SHORT).show();
						
						int resID=getResources().getIdentifier("buzz","raw",getActivity().getPackageName());
						MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(),resID);
						mediaPlayer.setOnCompletionListener(releasePlayer);
						mediaPlayer.start();
						
						
						// On finish Start is shown but disabled, so a new time must be set before
						// another run; start 0 keeps onResume from showing Stop or enabling Start.
						start = 0;
						btnStop.setVisibility(View.GONE);
						btnStart.setVisibility(View.VISIBLE);
						
						// disabling buttons now
						
						btnReset.setEnabled(false);
						btnStart.setEnabled(false);
						btnSetTime.setEnabled(true);
						
						btnReset.setBackgroundDrawable(deactiveReset);
						btnStart.setBackgroundDrawable(deactiveStart);
						btnSetTime.setBackgroundDrawable(activeSetTime);

					}

				}.start();
				
				btnStop.setVisibility(View.VISIBLE);
				btnStart.setVisibility(View.GONE);
			} 
			else
			{
				Toast.makeText(getActivity(), "Set Time First", Toast.LENGTH_SHORT).show();
			}
			
		} 
		else if (v.getId() == R.id.btnStop) 
		{
			// simple Stop button
			
			btnReset.setEnabled(true);
			btnSetTime.setEnabled(true);
			
			btnReset.setBackgroundDrawable(activeReset);
			btnSetTime.setBackgroundDrawable(activeSetTime);
			btnStart.setBackgroundDrawable(activeStart);
			btnStart.setEnabled(true);
			
			
			start = 2;
			// Stop cancels the timer; time still holds the last tick's remaining value for the
			// next Start.
			mCountDownTimer.cancel();
			btnStart.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.GONE);

		} 
		else if (v.getId() == R.id.btnReset) 
		{
			// sets all the values to initial values
			time = 0;
			tvDisplayTime.setText("00:00:00");
			
			btnReset.setEnabled(false);
			btnStart.setEnabled(false);
			
			btnReset.setBackgroundDrawable(deactiveReset);
			btnStart.setBackgroundDrawable(deactiveStart);
			
			// The timer may be null when no countdown was ever started.
			if(mCountDownTimer != null)
			{
				start = 0;
				mCountDownTimer.cancel();
			}
		}
	}

	
	@Override
	public void onResume () 
	{
		super.onResume();
		System.out.println("On Resume start : " + start);
		
		// start 1 means a countdown is running; start 2 means it was stopped or cancelled by a new
		// time; 0 (never started, finished or reset) leaves the screen as it is.
		if(start == 1)
		{
			btnStop.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);
		}
		else if(start == 2) // app was stopped
		{
			// Restores the last formatted time, which may be null if no time was ever set.
			tvDisplayTime.setText(text);
			btnStart.setVisibility(View.VISIBLE);
			btnStart.setBackgroundDrawable(activeStart);
			btnStart.setEnabled(true);
		}
		
		ShimmerTextClass.startShimmer(tvGoAdsFree);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Cancelling here stops ticks from touching views and resources after the fragment is
		// destroyed.
		if(mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
	}

}
