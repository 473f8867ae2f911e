/*
 * Shows a full-screen tutorial picture for one of three puzzles and closes when the close button
 * is tapped. onCreate picks a tablet or phone set of three drawables by screen size. setBackground
 * then reads the puzzle number from the launching intent and puts the matching drawable behind the
 * layout. An analytics session runs from onStart to onStop.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.tormemex.alarmpuzzle.utils.Constants;

public class TutorialActivity extends Activity{
	
	private RelativeLayout rlTutorial;
	private Drawable shakePuzzleImage;
	private Drawable fixImagePuzzle;
	private Drawable cardsPuzzleImage;
	
	@Override
    @SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		// Masks out the size bits of screenLayout. Only the exact LARGE size class gets the tablet
		// images and sensor-driven landscape, so XLARGE and smaller screens use the phone images
		// and keep the default orientation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			shakePuzzleImage = getResources().getDrawable(R.drawable.tablet_shake_puzzle_tutorial);
			fixImagePuzzle = getResources().getDrawable(R.drawable.tablet_fix_image_tutorial);
			cardsPuzzleImage = getResources().getDrawable(R.drawable.tablet_memorise_puzzle_tutorial);
		} else {
			shakePuzzleImage = getResources().getDrawable(R.drawable.shake_puzzle_tutorial);
			fixImagePuzzle = getResources().getDrawable(R.drawable.fix_image_tutorial);
			cardsPuzzleImage = getResources().getDrawable(R.drawable.memorise_puzzle_tutorial);
		}
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
		rlTutorial = (RelativeLayout) findViewById(R.id.rlTutorial);
		
		// Must run after the drawables and rlTutorial are assigned above, since setBackground
		// reads both.
		setBackground();
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setBackground(){
		
		Intent mIntent = getIntent();
        // The launching intent must carry extras. If the SELECTED_PUZZLE key is absent, getInt
        // yields 0, which matches no branch below, so the layout keeps its own background. Values
        // 1, 2 and 3 pick the shake, fix-image and memorise pictures.
        int selectedPuzzle = mIntent.getExtras().getInt(Constants.SELECTED_PUZZLE);
		
		if(selectedPuzzle == 1){
			rlTutorial.setBackgroundDrawable(shakePuzzleImage);
		}else if(selectedPuzzle == 2){
			rlTutorial.setBackgroundDrawable(fixImagePuzzle);
		}else if(selectedPuzzle == 3){
			rlTutorial.setBackgroundDrawable(cardsPuzzleImage);
		}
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
