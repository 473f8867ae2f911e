/*
 * Runs a memory puzzle shown over the lock screen: five of twelve card slots are picked at random
 * and flipped to their white face, and after five seconds every slot is flipped back and made
 * clickable. The player then taps blue cards to pick them and white cards to unpick them. Once
 * five picks are held, the picked slots are compared with the shown ones, and the activity
 * finishes with RESULT_OK on a match or RESULT_CANCELED otherwise. onCreate must find all views
 * before the random cards are flipped and the timer is started, and the wake lock taken there is
 * released in onDestroy.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.FlipImageClass;

import java.util.ArrayList;
import java.util.Collections;

public class MemorizeCardsPuzzle extends Activity {

	/**
	 * Parallel arrays indexed 0..11: slot i is drawn as the pair blueCards[i] and whiteCards[i],
	 * and every flip passes both views of one slot.
	 */
	private ImageView blueCards[] = new ImageView[12];
	private ImageView whiteCards[] = new ImageView[12];
	/**
	 * The five distinct slot indexes shown at the start; sorted in place when the picks are
	 * checked.
	 */
	private ArrayList<Integer> randomNumberArray = new ArrayList<Integer>();
	/**
	 * Slot indexes the player currently has picked; a white-card click removes its index by value,
	 * so the size counts live picks.
	 */
	private ArrayList<Integer> pickedPositions = new ArrayList<Integer>();
	private TextView tvTopTitle,tvBottomTitle;
	private PowerManager.WakeLock wl;

	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorize_cards_puzzle);
		// These flags let the window appear over the keyguard and keep the screen on, so the
		// puzzle can be solved while the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

		// Screen-bright wake lock that also turns the screen on when acquired; it is held from
		// here until onDestroy.
		wl = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"tag");
		wl.acquire();

		// On large screens the orientation is forced to sensor landscape; the same check appears
		// in each puzzle screen.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		tvTopTitle = (TextView) findViewById(R.id.tvMemorizeCardsTitle);
		tvBottomTitle = (TextView) findViewById(R.id.tvMemorizeCardsBottomTitle);
		getBlueCardsView();
		getWhiteCardsView();
		// Needs both card arrays filled first, since it indexes them with the chosen slots.
		showRandomWhiteCards();
		startThread();
	}

	private void startThread() {
		// A Handler built here binds to the main thread's looper, so the delayed run touches views
		// on the UI thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// After the 5000 ms memorizing period every slot gets the white-to-blue flip and
				// both of its views become clickable; the click listeners are attached only after
				// this point.
				for (int i = 0; i < 12; i++) {
					FlipImageClass.flip(whiteCards[i], blueCards[i], Constants.DURATION);
					blueCards[i].setClickable(true);
					whiteCards[i].setClickable(true);
				}
				tvTopTitle.setText("PICK");
				tvBottomTitle.setText("SELECT CARDS");
				setOnClickListenerToBlueCards();
				setOnClickListenerToWhiteCards();
			}
		}, 5000);
	}

	private void setOnClickListenerToWhiteCards() {
		for (int i = 0; i < 12; i++) {
			final int temp = i;
			whiteCards[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unpicking flips the slot back toward blue and removes the index as an
					// Integer object; Integer.valueOf makes this remove(Object) rather than remove
					// by list position.
					FlipImageClass.flip(whiteCards[temp], blueCards[temp], Constants.DURATION);
					pickedPositions.remove(Integer.valueOf(temp));
				}
			});
		}
	}

	private void setOnClickListenerToBlueCards() {

		for (int i = 0; i < 12; i++) {
			final int temp = i;
			blueCards[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking passes blue before white, the reverse of the unpick listener, and
					// records the slot.
					FlipImageClass.flip(blueCards[temp], whiteCards[temp], Constants.DURATION);
					pickedPositions.add(temp);
					// The check runs once five picks are held. Example: shown slots 7, 2, 11, 0, 5
					// and picks 5, 0, 2, 11, 7 both sort to [0, 2, 5, 7, 11], so equals is true
					// and RESULT_OK is returned; any other five give RESULT_CANCELED.
					if (pickedPositions.size() >= 5) {
						Collections.sort(randomNumberArray);
						Collections.sort(pickedPositions);
						if (randomNumberArray.equals(pickedPositions)) {
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							MemorizeCardsPuzzle.this.finish();
						} else {
							Toast.makeText(MemorizeCardsPuzzle.this, "Wrong Cards Selected, try Again", Toast.LENGTH_SHORT).show();
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED, returnIntent);
							MemorizeCardsPuzzle.this.finish();
						}
					}
				}
			});
		}
	}

	private void showRandomWhiteCards() {
		// Draws again until the index is not already in the list, so the five shown slots are
		// distinct.
		for (int i = 0; i < 5; i++) {
			int randomNumber;
			do {
				randomNumber = getRandomInt(0, 11);
			} while (randomNumberArray.contains(randomNumber));
			randomNumberArray.add(randomNumber);
		}
		// Flips each chosen slot from its blue view to its white view so the player can memorize
		// it.
		for (int i = 0; i < randomNumberArray.size(); i++) {
			FlipImageClass.flip(blueCards[randomNumberArray.get(i)], whiteCards[randomNumberArray.get(i)], Constants.DURATION);
		}
	}

	private void getBlueCardsView() {
		blueCards[0] = (ImageView) findViewById(R.id.imgOneBlue);
		blueCards[1] = (ImageView) findViewById(R.id.imgTwoBlue);
		blueCards[2] = (ImageView) findViewById(R.id.imgThreeBlue);
		blueCards[3] = (ImageView) findViewById(R.id.imgFourBlue);
		blueCards[4] = (ImageView) findViewById(R.id.imgFiveBlue);
		blueCards[5] = (ImageView) findViewById(R.id.imgSixBlue);
		blueCards[6] = (ImageView) findViewById(R.id.imgSevenBlue);
		blueCards[7] = (ImageView) findViewById(R.id.imgEightBlue);
		blueCards[8] = (ImageView) findViewById(R.id.imgNineBlue);
		blueCards[9] = (ImageView) findViewById(R.id.imgTenBlue);
		blueCards[10] = (ImageView) findViewById(R.id.imgElevenBlue);
		blueCards[11] = (ImageView) findViewById(R.id.imgTwelveBlue);
	}

	private void getWhiteCardsView() {
		whiteCards[0] = (ImageView) findViewById(R.id.imgOneWhite);
		whiteCards[1] = (ImageView) findViewById(R.id.imgTwoWhite);
		whiteCards[2] = (ImageView) findViewById(R.id.imgThreeWhite);
		whiteCards[3] = (ImageView) findViewById(R.id.imgFourWhite);
		whiteCards[4] = (ImageView) findViewById(R.id.imgFiveWhite);
		whiteCards[5] = (ImageView) findViewById(R.id.imgSixWhite);
		whiteCards[6] = (ImageView) findViewById(R.id.imgSevenWhite);
		whiteCards[7] = (ImageView) findViewById(R.id.imgEightWhite);
		whiteCards[8] = (ImageView) findViewById(R.id.imgNineWhite);
		whiteCards[9] = (ImageView) findViewById(R.id.imgTenWhite);
		whiteCards[10] = (ImageView) findViewById(R.id.imgElevenWhite);
		whiteCards[11] = (ImageView) findViewById(R.id.imgTwelveWhite);
	}

	int getRandomInt(int min, int max) {
		// Math.random is in [0, 1), so for min 0 and max 11 the product is in [0, 12) and the
		// floor gives 0..11 inclusive; e.g. 0.99 * 12 = 11.88 floors to 11.
		return (int) Math.floor(Math.random() * (max - min + 1)) + min;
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
	public void onBackPressed() {
		// back button disabled when puzzle activated
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the wake lock acquired in onCreate.
		wl.release();
	}
}
