/*
 * Shows a difficulty picker with three radio buttons and returns the choice to the caller through
 * setResult. Each radio click checks its own button and unchecks the other two, so one stays
 * checked. Set maps easy, medium and hard to 1, 2 and 3 and sends the number as a String extra
 * with RESULT_OK, while Cancel sends RESULT_CANCELED under the same extra key.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;
import com.tormemex.alarmpuzzle.utils.Constants;

public class PuzzleModeScreen extends Activity {

	private Button btnCancel,btnSetLevel;
	private RadioButton rbEasy,rbMedium,rbHard;
	/**
	 * Stays 0 until the Set handler assigns it, so the value Cancel sends is normally "0".
	 */
	private int selectedLevel;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_mode_screen);

		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		btnSetLevel = (Button) findViewById(R.id.btnSetLevel);
		btnCancel = (Button) findViewById(R.id.btnCancelLevel);
		rbEasy = (RadioButton) findViewById(R.id.rbEasy);
		rbMedium = (RadioButton) findViewById(R.id.rbMedium);
		rbHard = (RadioButton) findViewById(R.id.rbHard);
		
		// Easy starts checked, so the Set handler finds a checked button even if the user never
		// taps one.
		rbEasy.setChecked(true);
		
		// Each radio listener rechecks its own button and clears the other two, keeping the choice
		// exclusive.
		rbEasy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rbEasy.setChecked(true);
				rbMedium.setChecked(false);
				rbHard.setChecked(false);
			}
		});
		rbMedium.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rbMedium.setChecked(true);
				rbEasy.setChecked(false);
				rbHard.setChecked(false);
			}
		});
		rbHard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rbMedium.setChecked(false);
				rbEasy.setChecked(false);
				rbHard.setChecked(true);
			}
		});
		btnSetLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbEasy.isChecked())
					selectedLevel = 1;
				else if (rbMedium.isChecked())
					selectedLevel = 2;
				else if (rbHard.isChecked())
					selectedLevel = 3;
				Intent returnIntent = new Intent();
				// The level goes out as a String, so medium becomes "2" and the receiver has to
				// parse it.
				returnIntent.putExtra(Constants.SELECTED_LEVEL_PUZZLE_MODE,String.valueOf(selectedLevel));
				setResult(RESULT_OK, returnIntent);
				PuzzleModeScreen.this.finish();

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(Constants.SELECTED_LEVEL_PUZZLE_MODE,String.valueOf(selectedLevel));
				setResult(RESULT_CANCELED, returnIntent);
				PuzzleModeScreen.this.finish();
			}
		});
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
}
