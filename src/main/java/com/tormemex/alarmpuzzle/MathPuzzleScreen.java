/*
 * Shows a random arithmetic question whose form depends on the level extra, over the lock screen
 * with the display held on. onCreate builds the question and wires the check button to
 * moveToNextScreen. That method ends the activity with RESULT_OK when the typed answer equals
 * expectedAnswer, or with RESULT_CANCELED and a toast otherwise. The wake lock taken in onCreate
 * is released in onDestroy, and Back is ignored.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.tormemex.alarmpuzzle.utils.Constants;

import java.util.Random;

public class MathPuzzleScreen extends Activity { 

	private TextView txtNumber;
	private EditText eTxtTotalOfNumbers;
	private Button btnCheckTotal;
	
	private String numberText;
	private int expectedAnswer;
	/**
	 * Stays 1 when the field is left empty. No level can produce 1 as an answer (the smallest is
	 * 20), so an empty entry is always wrong.
	 */
	private int resultOfEditText = 1;
	
	private int randomNumberOne ;
	private int randomNumberTwo ;
	private int randomNumberThree ;
	
	private int mathPuzzleLevel;
	private Random mRandom;
	private PowerManager.WakeLock wl;
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_math_puzzle_screen);

		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }		
		
		// These flags let the activity appear over the lock screen, dismiss it and keep the
		// display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Turns the screen on at full brightness; the lock is held until onDestroy.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wl.acquire();
		
		txtNumber = (TextView) findViewById(R.id.tvNumber);
		eTxtTotalOfNumbers = (EditText) findViewById(R.id.eTvTotalNumber);
		btnCheckTotal = (Button) findViewById(R.id.btnCheckTotal);

		Intent mIntent = getIntent();
		mathPuzzleLevel = mIntent.getExtras().getInt(Constants.SELECTED_LEVEL_FROM_ALARM_RECEIVER);

		mRandom = new Random();
		
		if (mathPuzzleLevel == 1) {
			easyMathPuzzle();
		} else if (mathPuzzleLevel == 2) {
			mediumMathPuzzle();
		} else if (mathPuzzleLevel == 3) {
			hardMathPuzzle();
		}

		btnCheckTotal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				moveToNextScreen();
			}
		});		
		
	}

	private void hardMathPuzzle() {

		// Two operands from 10 to 98, for example 47 * 23 = 1081.
		randomNumberOne = mRandom.nextInt(89) + 10;
		randomNumberTwo = mRandom.nextInt(89) + 10;

		numberText = String.valueOf(randomNumberOne) + " * "+ String.valueOf(randomNumberTwo);
		expectedAnswer = randomNumberOne * randomNumberTwo;

		txtNumber.setText("" + numberText);

	}

	private void mediumMathPuzzle() {

		// First operand 10 to 998, second 10 to 98, multiplier 1 to 8; for example (120 + 35) * 4
		// = 620.
		randomNumberOne = mRandom.nextInt(989) + 10;
		randomNumberTwo = mRandom.nextInt(89) + 10;
		randomNumberThree = mRandom.nextInt(8) + 1;

		numberText = "(" + String.valueOf(randomNumberOne) + " + "
				+ String.valueOf(randomNumberTwo) + ")" + " * "
				+ String.valueOf(randomNumberThree);
		expectedAnswer = (randomNumberOne + randomNumberTwo)
				* (randomNumberThree);
		txtNumber.setText("" + numberText);

	}

	private void easyMathPuzzle() {

		// Both operands run from 100 to 998, so the sum runs from 200 to 1996.
		randomNumberOne = mRandom.nextInt(899) + 100;
		randomNumberTwo = mRandom.nextInt(899) + 100;

		numberText = String.valueOf(randomNumberOne) + " + "	+ String.valueOf(randomNumberTwo);
		expectedAnswer = randomNumberOne + randomNumberTwo;

		txtNumber.setText("" + numberText);
	}

	/**
	 * Left empty so Back can't leave the puzzle.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session runs from onStart to onStop.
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
		wl.release();
	}

	private void moveToNextScreen(){
		
		Intent returnIntent;
		String tmpEditText = eTxtTotalOfNumbers.getText().toString();
		if ( !tmpEditText.equals("")) {
			resultOfEditText = Integer.parseInt(tmpEditText);
		}
		
		// Every press finishes the activity whatever the answer; only the result code tells the
		// caller whether it was solved.
		if(resultOfEditText == expectedAnswer){
			returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			finish();
		} else {
			Toast.makeText(this, "Wrong, try Again", Toast.LENGTH_SHORT).show();
			returnIntent = new Intent();
			setResult(RESULT_CANCELED,returnIntent);
			finish();
		}
	}
}
