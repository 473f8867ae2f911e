/*
 * Lets the user create a new alarm or edit a stored one, then saves it through DbManager,
 * schedules it with FireAlarm and returns to the tabbed home screen. onCreate chooses a layout by
 * screen size and reads the next alarm id from the "prefs" preferences. When the launching
 * intent's flag_of_alarm_clock extra is true, it fills the widgets from the stored alarm and shows
 * Update instead of Set. Dialogs and sub-activity results in onActivityResult write into shared
 * fields (selectedItems, alarmRepeatDays, audioFileUriString, ringToneName, dissmissMode,
 * mathPuzzleLevel). getAlarmDetails then combines those fields with the widget values into one
 * AlarmDetails when the user confirms.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.DisplayAddClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddAlarmScreen extends Activity {

	private Button btnSetAlarm, btnUpdateAlarm, btnCancelAlarm, btnAlarmRepeat, btnAlarmRingtone, btnDissmissMode;
	private EditText txtAlarmName;
	private Spinner spnSnoozeTime, spnSnoozeRepeat, spnRingMode, spnTimeToMaxVolume;
	private TimePicker tp;
	private CheckBox chkSnoozeBox, chkCrescendo;
	private SeekBar seek;
	private DbManager dbManager;
	private List<AlarmDetails> mAlarmList; 

	/**
	 * id is the id for the alarm being saved: the next free id for a new alarm, or mId when
	 * editing. The defaults dissmissMode 1 and mathPuzzleLevel 1 match the initial button label
	 * "Math Puzzle(Easy)".
	 */
	private int id, mId, timeToMaxVolume, snoozeTime, snoozeRepeat, alarmVolume, dissmissMode = 1, mathPuzzleLevel = 1;
	private Boolean flagOfAlarmClock;
	
	/**
	 * alarmRepeatDays is the selected indices of days joined as digits, for example "245678" for
	 * week days; "1" means once only.
	 */
	private String snoozeTimeString, snoozeRepeatString, alarmRingMode, timeToMaxVolumeString, audioFileUriString = "", alarmName = "Alarm", alarmRepeatDays = "1";
	
	private Uri audioFileUri;
    
	/**
	 * The index of each entry is its code in alarmRepeatDays and selectedItems: 0 every day, 1
	 * once, 2 week days, 3 to 9 Sunday to Saturday.
	 */
	private String[] days = {"EVERYDAY", "ONCE ONLY", "WEEK DAYS", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
	private String[] ringtoneLocation = {"SD card" , "Phone Memory"};
	/**
	 * Each list index is also the stored dissmissMode value, but index 1 only takes effect after a
	 * level comes back from PuzzleModeScreen.
	 */
	private String[] dissmiss = {"Normal Mode" , "Math Puzzle" , "Captcha Puzzle" , "Shake to Dismiss", "Fix Image Puzzle", "Memorise & pick cards"};
	/**
	 * Request code for the audio file chooser; the ringtone picker uses 5 and the puzzle level
	 * screen uses 6 in onActivityResult.
	 */
	static final int RQS_OPEN_AUDIO_MP3 = 1;
	/**
	 * The repeat-day indices chosen so far. Their insertion order sets the digit order of
	 * alarmRepeatDays.
	 */
	private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
	private String dissmissText = "Math Puzzle(Easy)";
	/**
	 * Mirrors the check state of the repeat-days dialog, one slot per entry of days. It is passed
	 * to setMultiChoiceItems, so it must stay ten long.
	 */
	private boolean[] checkedValues = new boolean[10];
	private AlertDialog myDialog;
	private InterstitialAd interstitialAd ; 
	/**
	 * Shown on the ringtone button and saved with the alarm; it changes only when a tone is picked
	 * or an alarm is loaded.
	 */
	private String ringToneName = "Default";
	private static final String PREFERENCE_NAME = "prefs";
	/**
	 * Working copies of the tutorial counters that setPuzzlePreferences reads from and writes back
	 * to preferences.
	 */
	private int imagePuzzleSelectedCounter;
	private int shakePuzzleSelectCounter;
	private int cardsPuzzleSelectedCounter;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		dbManager = DbManager.getInstance(getApplicationContext());
		// Masks out the size bits of screenLayout so they can be compared with the size constants.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large screens get the landscape tablet layout. Both layouts must define every view id
		// looked up below.
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
			// It's Large Size
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(R.layout.activity_tablet_add_alarm_screen);
		}else{
			setContentView(R.layout.activity_add_alarm_screen);
		}

		btnSetAlarm = (Button) findViewById(R.id.btnSetAlarm);
		btnUpdateAlarm = (Button) findViewById(R.id.btnUpdateAlarm);
		btnCancelAlarm = (Button) findViewById(R.id.btnCancelAlarm);
		tp = (TimePicker) findViewById(R.id.tpAlarm);
		btnAlarmRepeat = (Button) findViewById(R.id.btnAlarmRepeat);
		btnAlarmRingtone = (Button) findViewById(R.id.btnAlarmRingtone);
		btnDissmissMode = (Button) findViewById(R.id.btnDissmissMode);
		btnDissmissMode.setText(dissmissText);
		tp = (TimePicker) findViewById(R.id.tpAlarm);
		// Blocks focus for the picker's child views, so its inner text fields cannot take focus.
		tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		txtAlarmName = (EditText) findViewById(R.id.eTxtAlarmName);
		spnSnoozeTime = (Spinner) findViewById(R.id.spnSnoozeTime);
		spnSnoozeRepeat = (Spinner) findViewById(R.id.spnSnoozeRepeat);
		spnRingMode = (Spinner) findViewById(R.id.spnAlarmRing);
		spnTimeToMaxVolume = (Spinner) findViewById(R.id.spnTimeToMaxVolume);
		chkSnoozeBox = (CheckBox) findViewById(R.id.chkSnooze);
		chkCrescendo = (CheckBox) findViewById(R.id.chkCrescendo);
		seek = (SeekBar) findViewById(R.id.seekVolume);
		
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// The next id for a new alarm defaults to 1 on first run. setAlarm stores the incremented
		// value.
		id = settings.getInt("id", 1);
		// Wraps the id back to 1, so a stored 10000 restarts numbering at 1.
		if(id >= 10000){
			id = 1;
		}
		
		// setSavedAlarmDetails must run after the views are found, because it writes into them and
		// may replace id with the edited alarm's id.
		getSeekBarListner();
		setSavedAlarmDetails();
		setOnClickListnerOnAllButton();
		// The interstitial is loaded here so it may already be ready when Set or Update is
		// pressed.
		initAdSdks();
	}
 
	private void initAdSdks(){
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, pairing the calls with the activity's
		// visible lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
 
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void setOnClickListnerOnAllButton(){
		// On Set Alarm Button Click
		btnSetAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ad call comes first, then setAlarm saves and leaves in the same click.
				DisplayAddClass.displayAdd( AddAlarmScreen.this, Constants.FROM_SET_ALARM,interstitialAd);
				setAlarm();
			}
		});
		
		btnUpdateAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DisplayAddClass.displayAdd( AddAlarmScreen.this, Constants.FROM_SET_ALARM,interstitialAd);
				updateAlarm();
			}
		});

		//On Cancel Alarm Button Click
		btnCancelAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToHomeScreen();
			}
		});

		//On Alarm Repeat Button Click
		btnAlarmRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createAlarmRepeatDaysDialog();
			}
		});

		//On Alarm Ringtone Button Click
		btnAlarmRingtone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createRingtoneDialog();
			}
		});

		//On Dismiss Mode Button Click
		btnDissmissMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createDissmissModeDialog();
			}
		});
	}
	
	/**
	 * Resets all ten slots so that only the entries rebuilt from selectedItems start checked.
	 */
	private void clearCheckedValues(){
		
		for(int i = 0 ; i < checkedValues.length ; i++){
			checkedValues[i] = false;
		}
	}

	@SuppressLint("ShowToast")
	private void createAlarmRepeatDaysDialog(){

		clearCheckedValues();
		// With nothing chosen yet, the dialog opens with only "ONCE ONLY" checked. When editing,
		// getRepeatDays has already filled selectedItems.
		if(selectedItems.size() == 0){
			selectedItems.add(1);
			checkedValues[1] = true;
		}else{
			for(int i = 0; i < 10 ; i++){
				if(selectedItems.contains(i)){
					checkedValues[i] = true;
				}
			}
		}

		AlertDialog.Builder builderDays = new AlertDialog.Builder(this);
		// set the dialog title
		builderDays.setTitle("Select Alarm Repeat Days")
		.setMultiChoiceItems(days, checkedValues, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int indexSelected,boolean isChecked) 
			{
				// Checking EVERYDAY leaves selectedItems as [0,3,4,5,6,7,8,9]. That joins to
				// "03456789", which getRepeatDays reads as daily because its length is 8.
				if (indexSelected == 0 && isChecked){
					unCheckAllItems( dialog, 0 );
					// If user select everyday ,it will select all days
					selectedItems.clear();
					selectedItems.add(0);

					for(int i = 3; i <= 9; i++){
						((AlertDialog)dialog).getListView().setItemChecked(i, true);
						selectedItems.add(i);
					}

				}else if(indexSelected == 0 && !isChecked){
					// Passing -1 matches no index, so every entry is cleared before falling back
					// to once only.
					unCheckAllItems( dialog, -1 );
					selectedItems.clear();
					selectedItems.add(1);
					((AlertDialog)dialog).getListView().setItemChecked(1, true);
				}

				// Once only cannot be combined with other choices, so everything else is cleared.
				if (indexSelected == 1 && isChecked){
					// If user select Once Only ,it will not select other values.
					selectedItems.clear();
					unCheckAllItems( dialog, 1 );
					selectedItems.add(1);

				}else if(indexSelected == 1 && !isChecked){
					// Unticking once only re-checks it straight away, so the dialog is never left
					// with no choice.
					unCheckAllItems( dialog, -1 );
					selectedItems.clear();
					selectedItems.add(1);
					((AlertDialog)dialog).getListView().setItemChecked(1, true);
				}

				// Week days becomes [2,4,5,6,7,8], which saves as "245678".
				if (indexSelected == 2 && isChecked){
					// If user select Week Days ,it will select Monday to Friday.
					selectedItems.clear();
					unCheckAllItems( dialog, 2 );
					selectedItems.add(2);
					for(int i = 4; i <= 8; i++){
						((AlertDialog)dialog).getListView().setItemChecked(i, true);
						checkedValues[i] = true;
						selectedItems.add(i);
					}

				}else if(indexSelected == 2 && !isChecked){
					unCheckAllItems( dialog, -1 );
					selectedItems.clear();
					selectedItems.add(1);
					((AlertDialog)dialog).getListView().setItemChecked(1, true);
					checkedValues[1] = true;
				}

				// A single day clears the every-day, once and week-day entries first. After that,
				// the list size counts single days only.
				if(indexSelected > 2 && isChecked){

					selectedItems.remove((Integer)(1));
					((AlertDialog)dialog).getListView().setItemChecked(1, false);
					checkedValues[1] = false;

					selectedItems.remove((Integer)(2));
					((AlertDialog)dialog).getListView().setItemChecked(2, false);
					checkedValues[2] = false;

					selectedItems.remove((Integer)(0));
					((AlertDialog)dialog).getListView().setItemChecked(0, false);
					checkedValues[0] = false;

					selectedItems.add(indexSelected);

					// Seven single days means Sunday to Saturday are all chosen, so EVERYDAY is
					// added as well, giving eight entries.
					if(isEveryDay()){
						selectedItems.add(0);
						((AlertDialog)dialog).getListView().setItemChecked(0, true);
						checkedValues[0] = true;

						selectedItems.remove((Integer)(1));
						((AlertDialog)dialog).getListView().setItemChecked(1, false);
						checkedValues[1] = false;

					}else if(!selectedItems.contains(3) && selectedItems.contains(4) && selectedItems.contains(5) &&
							selectedItems.contains(6) && selectedItems.contains(7) && selectedItems.contains(8) && !selectedItems.contains(9)){

						// Exactly Monday to Friday without Sunday or Saturday also marks WEEK
						// DAYS. Picking them one by one gives [4,5,6,7,8,2], saved as "456782".
						selectedItems.add(2);
						((AlertDialog)dialog).getListView().setItemChecked(2, true);
						checkedValues[2] = true;
					}else{
						((AlertDialog)dialog).getListView().setItemChecked(2, false);
						checkedValues[2] = false;
					}
				}else if(indexSelected > 2 && !isChecked){

					// Removing a day drops the combined entries too. If Monday to Friday alone
					// remain, WEEK DAYS is checked again below.
					selectedItems.remove((Integer)(indexSelected));

					selectedItems.remove((Integer)(0));
					((AlertDialog)dialog).getListView().setItemChecked(0, false);
					checkedValues[indexSelected] = false;
					checkedValues[0] = false;


					selectedItems.remove((Integer)(2));
					((AlertDialog)dialog).getListView().setItemChecked(2, false);
					checkedValues[2] = false;

					selectedItems.remove((Integer)(1));
					((AlertDialog)dialog).getListView().setItemChecked(1, false);
					checkedValues[1] = false;

					if(!selectedItems.contains(3) && selectedItems.contains(4) && selectedItems.contains(5) &&
							selectedItems.contains(6) && selectedItems.contains(7) && selectedItems.contains(8) && !selectedItems.contains(9)){

						selectedItems.add(2);
						((AlertDialog)dialog).getListView().setItemChecked(2, true);
						checkedValues[2] = true;

					}
				}

			}

			// Counts entries only. This matches all seven single days because the caller has just
			// removed indices 0, 1 and 2.
			private boolean isEveryDay(){

				if(selectedItems.size() == 7){
					return true;

				}else{
					return false;
				}
			}


			// Unchecks every row except index, in both the list view and checkedValues.
			private void unCheckAllItems(DialogInterface dialog, int index){

				for(int i = 0; i < 10 ; i++){

					if(i != index){
						((AlertDialog)dialog).getListView().setItemChecked(i, false);
						checkedValues[i] = false;
					}
				}
			}
		})
		// Set the action buttons
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			 // Joins the chosen indices into digits, so [3,9] becomes "39". An empty list, left
			 // after unticking the last day, falls back to "1".
			 alarmRepeatDays = "";
			 for(int item = 0 ; item < selectedItems.size() ; item++){

				 alarmRepeatDays += selectedItems.get(item);	
			 }
			 if(alarmRepeatDays.length() == 0){
				 alarmRepeatDays = "1";
			 }
				// Refreshes the repeat button label from the new string.
				getRepeatDays(alarmRepeatDays);
			}
		});

		myDialog = builderDays.create();
		myDialog.show();
	}

	private void createRingtoneDialog(){

		AlertDialog.Builder builderRingtone = new AlertDialog.Builder(this);
		// set the dialog title
		builderRingtone.setTitle("Select Alarm Tone Location")
		.setItems(ringtoneLocation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface arg0,
					int selectedItem) {
				// Opens a content chooser for mp3 audio only when external storage is mounted. The
				// result comes back with RQS_OPEN_AUDIO_MP3.
				if ( selectedItem == 0 )
				{	Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

				if(isSDPresent){

					Toast.makeText(AddAlarmScreen.this, "SD card present", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setType("audio/mp3");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,"Open Audio (mp3) file"), RQS_OPEN_AUDIO_MP3);

				}else{
					Toast.makeText(AddAlarmScreen.this, "SD card is not present", Toast.LENGTH_SHORT).show();
				}
				}
				if ( selectedItem == 1 )
				{
					// Opens the system ringtone picker over all tone types. The result comes back
					// with request code 5.
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);  
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone"); 
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null); 
					startActivityForResult( intent, 5);
				}
			}
		});

		myDialog = builderRingtone.create();
		myDialog.show();
	}

	private void createDissmissModeDialog(){
		AlertDialog.Builder builderDissmissMode = new AlertDialog.Builder(this);
		// set the dialog title
		builderDissmissMode.setTitle("Select Dismiss Mode")
		.setItems(dissmiss, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface arg0,
					int selectedItem) {
				// Each choice sets the mode and label at once, except the math puzzle, which waits
				// for a level from PuzzleModeScreen.
				if ( selectedItem == 0 )
				{
					dissmissText = "Normal Mode";
					dissmissMode = 0;
					btnDissmissMode.setText(dissmissText);
				}	
				else if ( selectedItem == 1 )
				{
					// The mode becomes math puzzle only when a level comes back.
					Intent mIntent = new Intent(AddAlarmScreen.this, PuzzleModeScreen.class);
					startActivityForResult(mIntent, 6);

				}else if ( selectedItem == 2 )
				{
					dissmissMode = 2;
					dissmissText = "Captcha Puzzle";
					btnDissmissMode.setText(dissmissText);

				}else if ( selectedItem == 3 )
				{
					dissmissMode = 3;
					dissmissText = "Shake to dismiss";
					btnDissmissMode.setText(dissmissText);

				}else if ( selectedItem == 4 )
				{
					dissmissMode = 4;
					dissmissText = "Fix Image Puzzle";
					btnDissmissMode.setText(dissmissText);

				}else if ( selectedItem == 5 )
				{
					dissmissMode = 5;
					dissmissText = "Memorise & Pick cards";
					btnDissmissMode.setText(dissmissText);
				}
			}
		});

		myDialog = builderDissmissMode.create();
		myDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void setSavedAlarmDetails(){

		Intent mIntent = getIntent();
		// The launching intent must carry extras. A missing flag key gives false, which means a
		// new alarm.
		flagOfAlarmClock = mIntent.getExtras().getBoolean("flag_of_alarm_clock");
		if(flagOfAlarmClock){
			btnSetAlarm.setVisibility(View.GONE);
			btnUpdateAlarm.setVisibility(View.VISIBLE);
			mId = mIntent.getExtras().getInt("id_from_alarm_clock");
			// get(0) below needs at least one stored row for mId.
			mAlarmList = dbManager.getAlarmByAlarmId(mId);
			// Reusing the stored id lets updateAlarm reschedule under the same id instead of
			// taking a new one.
			id = mId;
			tp.setCurrentHour(mAlarmList.get(0).getHour());
			tp.setCurrentMinute(mAlarmList.get(0).getMinute());
			txtAlarmName.setText(mAlarmList.get(0).getAlarmName());

			// Snooze and crescendo are stored as 1 or 0.
			if(mAlarmList.get(0).isSnooze() == 1){
				chkSnoozeBox.setChecked(true);
			}else{
				chkSnoozeBox.setChecked(false);
			}

			if(mAlarmList.get(0).getCrescendo() == 1){
				chkCrescendo.setChecked(true);
			}else{
				chkCrescendo.setChecked(false);
			}

			setSnoozeTimeSpinner(mAlarmList);
			setSnoozeRepeatSpinner(mAlarmList);
			setTimeToMaxVolumeSpinner(mAlarmList);
			this.alarmRepeatDays = mAlarmList.get(0).getAlarmRepeatDays();
			// With flagOfAlarmClock true, this also rebuilds selectedItems, so the repeat dialog
			// opens with the saved days checked.
			getRepeatDays(this.alarmRepeatDays);
			setRingModeSpinner(mAlarmList);
			seek.setProgress(mAlarmList.get(0).getAlarmVolume());
			// Keeps the stored tone, so an update saves it unchanged unless a new one is picked.
			audioFileUriString = mAlarmList.get(0).getAlarmRingtone();

			dissmissMode = mAlarmList.get(0).getDissmissMode();
			mathPuzzleLevel = mAlarmList.get(0).getMathPuzzleLevel();

			// Maps the stored mode and level back to the button label. A math level outside 1 to 3
			// keeps the previous label.
			if(dissmissMode == 0){
				dissmissText = "Normal Mode";

			}else if(dissmissMode == 1){

				if(mathPuzzleLevel == 1){
					dissmissText = "Math Puzzle(Easy)";
				}else if(mathPuzzleLevel == 2){
					dissmissText = "Math Puzzle(Medium)";
				}else if(mathPuzzleLevel == 3){
					dissmissText = "Math Puzzle(Hard)";
				}

			}else if(dissmissMode == 2){
				dissmissText = "Captcha Puzzle";

			}else if(dissmissMode == 3){
				dissmissText = "Shake to dismiss";

			}else if(dissmissMode == 4){
				dissmissText = "Fix Image Puzzle";

			}else if(dissmissMode == 5){
				dissmissText = "Memorise & Pick cards";
			}

			btnDissmissMode.setText(dissmissText);
			ringToneName = mAlarmList.get(0).getRingToneName();
			btnAlarmRingtone.setText(ringToneName);
		}
	}
	
	private void getSeekBarListner(){
		

		// Seekbar Item Selection Listener
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last reported progress, so the toast on release shows the value just
			// chosen; it stays 0 until the bar moves.
			int progressChanged = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				Toast.makeText(AddAlarmScreen.this,"Volume : " +progressChanged + "%",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				progressChanged = progress;
			}
		});
	}

	/**
	 * Turns a repeat string into the short button label. The tests run in this order: exactly "1",
	 * then length 8 or more for every day, then any "2" for week days, and otherwise each digit 3
	 * to 9 as a single day. When editing, it also rebuilds selectedItems to match.
	 */
	private void getRepeatDays(String repeatDays){

		StringBuilder days = new StringBuilder();
		if(repeatDays.equals("1"))
		{
			days.append("once,");
			if(flagOfAlarmClock){
				selectedItems.clear();
				selectedItems.add(1);
			}

		}else if(repeatDays.length() >= 8){
			days.append("daily,");
			if(flagOfAlarmClock){
				selectedItems.clear();
				selectedItems.add(0);
				for(int i = 3; i <= 9; i++){

					selectedItems.add(i);
				}
			}

		}else if(repeatDays.contains("2")){
			days.append("week days,");
			if(flagOfAlarmClock){
				selectedItems.clear();
				selectedItems.add(2);
				for(int i = 4; i <= 8; i++){
					selectedItems.add(i);
				}
			}
		}else{
			// For "39" this appends "s," and "sa,". Removing before adding keeps each day in
			// selectedItems only once.
			for(int i = 3; i <= 9; i++)
			{
				if( repeatDays.contains(String.valueOf(i)))
				{
					if(i == 3){
						days.append("s,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(3));
							selectedItems.add(3);
						}
						
					}else if(i == 4){
						days.append("m,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(4));
							selectedItems.add(4);
						}
						
					}else if(i == 5){
						days.append("t,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(5));
							selectedItems.add(5);
						}

					}else if(i == 6){
						days.append("w,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(6));
							selectedItems.add(6);
						}
						
					}else if(i == 7){
						days.append("th,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(7));
							selectedItems.add(7);
						}
						
					}else if(i == 8){
						days.append("f,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(8));
							selectedItems.add(8);
						}
						
					}else if(i == 9){
						days.append("sa,");
						if(flagOfAlarmClock){
							selectedItems.remove((Integer)(9));
							selectedItems.add(9);
						}
						
					}

				}
			}	
		}
		// Drops the trailing comma, so "s,sa," becomes "s,sa".
		btnAlarmRepeat.setText(days.toString().substring(0, days.toString().lastIndexOf(",")));
	}

	/**
	 * Rebuilds the label from the stored minutes, for example 1 gives "1 Minute" and 5 gives "5
	 * Minutes". It then selects the matching snooze_time_arrays entry, ignoring case. With no
	 * match, position stays 0.
	 */
	private void setSnoozeTimeSpinner(List<AlarmDetails> pAlarmList){

		int snoozeTimeInt = pAlarmList.get(0).getSnoozeTime();
		String snoozeTimeString;
		if(snoozeTimeInt == 1)
		{
			snoozeTimeString = String.valueOf(snoozeTimeInt) + " Minute";
		}else
		{
			snoozeTimeString = String.valueOf(snoozeTimeInt) + " Minutes";	
		}
		String[] testArray = getResources().getStringArray(R.array.snooze_time_arrays);
		int position = 0;
		for(int i =0; i < testArray.length; i++){
			if(snoozeTimeString.equalsIgnoreCase(testArray[i])){
				position = i;
			}
		}

		spnSnoozeTime.setSelection(position);
	}

	/**
	 * Same matching against snooze_repeat_arrays, using "time" or "times".
	 */
	private void setSnoozeRepeatSpinner(List<AlarmDetails> pAlarmList){

		int snoozeRepeatInt = pAlarmList.get(0).getSnoozeRepeat();
		String snoozeRepeatString;
		if(snoozeRepeatInt == 1)
		{
			snoozeRepeatString = String.valueOf(snoozeRepeatInt) + " time";
		}else
		{
			snoozeRepeatString = String.valueOf(snoozeRepeatInt) + " times";	
		}
		String[] testArray = getResources().getStringArray(R.array.snooze_repeat_arrays);
		int position = 0;
		for(int i =0; i < testArray.length; i++){
			if(snoozeRepeatString.equalsIgnoreCase(testArray[i])){
				position = i;
			}
		}

		spnSnoozeRepeat.setSelection(position);
	}

	/**
	 * Same matching against time_to_max_volume_arrays.
	 */
	private void setTimeToMaxVolumeSpinner(List<AlarmDetails> pAlarmList){

		int timeToMaxVolumeInt = pAlarmList.get(0).getTimeToMaxVolume();
		String timeToMaxVolumeString;
		if(timeToMaxVolumeInt == 1)
		{
			timeToMaxVolumeString = String.valueOf(timeToMaxVolumeInt) + " Minute";
		}else
		{
			timeToMaxVolumeString = String.valueOf(timeToMaxVolumeInt) + " Minutes";	
		}
		String[] testArray = getResources().getStringArray(R.array.time_to_max_volume_arrays);
		int position = 0;
		for(int i =0; i < testArray.length; i++){
			if(timeToMaxVolumeString.equalsIgnoreCase(testArray[i])){
				position = i;
			}
		}

		spnTimeToMaxVolume.setSelection(position);
	}

	/**
	 * The ring mode is stored as the spinner text itself, so a direct case-insensitive match finds
	 * its position.
	 */
	private void setRingModeSpinner(List<AlarmDetails> pAlarmList){

		String ringMode = pAlarmList.get(0).getAlarmRingMode();

		String[] testArray = getResources().getStringArray(R.array.alarm_ring_arrays);
		int position = 0;
		for(int i =0; i < testArray.length; i++){
			if(ringMode.equalsIgnoreCase(testArray[i])){
				position = i;
			}
		}

		spnRingMode.setSelection(position);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// For a chosen file, the label is the file name without its extension. For example, a path
		// ending in "/Music/wake.mp3" gives "wake".
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == RQS_OPEN_AUDIO_MP3) {
				audioFileUri = intent.getData();

				if(audioFileUri != null){

					String ringtonePath = getRealPathFromURI(AddAlarmScreen.this,audioFileUri);
					if(!ringtonePath.equalsIgnoreCase("")){
						ringToneName = ringtonePath.substring(ringtonePath.lastIndexOf("/")+1, ringtonePath.lastIndexOf("."));

						btnAlarmRingtone.setText(ringToneName);

						audioFileUriString = audioFileUri.toString();
					}else{
						// With no readable path, the stored tone is cleared and the button keeps
						// its previous label.
						audioFileUriString = "";
					}
				}else{
					audioFileUriString = "";
				}
			}
		}

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 5) {
				boolean toCheckAudioSelectedOrNot = true;
				// These three system default URIs are compared with the picked one, so choosing a
				// default is stored as "Default" with an empty tone string.
				String RingtoneManagerDeaultRingtone = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				String RingtoneManagerDeaultAlarm = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				String RingtoneManagerDeaultNotification = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				String uriString = String.valueOf(uri);

				if(uriString.equalsIgnoreCase(RingtoneManagerDeaultRingtone) || uriString.equalsIgnoreCase(RingtoneManagerDeaultAlarm) || uriString.equalsIgnoreCase(RingtoneManagerDeaultNotification)){
					toCheckAudioSelectedOrNot = false;

					ringToneName = "Default";
					btnAlarmRingtone.setText("Default");
				}

				System.out.println("URI : " + uri);
				// The else branch below clears the tone for both a null pick and a default pick.
				if(uri != null && toCheckAudioSelectedOrNot){

					audioFileUriString = uri.toString();
					String ringtonePath = getRealPathFromURI(AddAlarmScreen.this,uri);
					// Without a file path the tone string is cleared again, so only tones with a
					// resolvable path are stored.
					if(!ringtonePath.equalsIgnoreCase("")){
						ringToneName = ringtonePath.substring(ringtonePath.lastIndexOf("/")+1, ringtonePath.lastIndexOf("."));

						btnAlarmRingtone.setText(ringToneName);
					}else{
						audioFileUriString = "";
					}
				}else{
					audioFileUriString = "";
				}
			}
		}

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 6) {
				// PuzzleModeScreen must return a numeric level string; parseInt throws on null or
				// on non-digits.
				String level = intent.getStringExtra(Constants.SELECTED_LEVEL_PUZZLE_MODE);
				
				mathPuzzleLevel = Integer.parseInt(level);
				// This is the only place that selects mode 1.
				dissmissMode = 1;
				
				if(mathPuzzleLevel == 1){
					dissmissText = "Math Puzzle(Easy)";
				}else if(mathPuzzleLevel == 2){
					dissmissText = "Math Puzzle(Medium)";
				}else if(mathPuzzleLevel == 3){
					dissmissText = "Math Puzzle(Hard)";
				}

				btnDissmissMode.setText(dissmissText);

			}
		}
	}

	@SuppressLint("NewApi")
	public String getRealPathFromURI (Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			// MediaStore.Images.Media.DATA is the shared media data column, so the same query also
			// serves audio rows.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			if(cursor != null){
				// A provider without the column, or with no row, gives no path.
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if(column_index >= 0 && cursor.moveToFirst()){
					return cursor.getString(column_index);
				}
			}else{

				// The toast appears only when the resolver returns no cursor at all.
				Toast.makeText(getApplicationContext(), "Select file is not an audio file!!!", Toast.LENGTH_SHORT).show();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This returns "" when the query yields no cursor, no data column or no row. Callers use ""
		// to mean that no usable file path was found.
		return "";
	}
	
	// Set Alarm On Button Click
	protected void setAlarm() {

		// The list holds a single entry, which saveDataToDataBase reads back as element 0.
		ArrayList<AlarmDetails> mArrayList = new ArrayList<AlarmDetails>();

		// The trigger time is computed once and used for both the stored hour and minute and the
		// schedule.
		Calendar calSet = getTime();
		AlarmDetails mDetails =  getAlarmDetails(calSet);

		mAlarmList = dbManager.getAllAlarms();

		// Add Alarm details in Array List
		mArrayList.add(mDetails);

		//Save alarm details to the database.
		saveDataToDataBase(mArrayList);

		// Schedule the alarm with FireAlarm
		FireAlarm.fireAlarm(this, calSet, id, alarmRepeatDays);
		// Increase id by 1
		id++;
		// finish only marks the activity to close, so the preference writes below still run.
		moveToHomeScreen();
		
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Only modes 3 to 5 have tutorial counters to update.
		if(mDetails.getDissmissMode() > 2){
			editor = setPuzzlePreferences(mDetails, editor, settings);
		}
		// Saves the incremented id, so the next new alarm gets a fresh one; onCreate wraps it at
		// 10000.
		editor.putInt("id", id);
		// commit writes the preferences synchronously before the method returns.
		editor.commit();
	}
	
	/**
	 * id equals mId here, set by setSavedAlarmDetails, so the row and the schedule keep the same
	 * id and no new id is stored.
	 */
	private void updateAlarm(){

		Calendar calSet = getTime();
		AlarmDetails mDetails = getAlarmDetails(calSet);
		dbManager.updateAlarmDetails(mDetails, mId);
		mAlarmList = dbManager.getAlarmByAlarmId(mId);
		FireAlarm.fireAlarm(this, calSet, id, alarmRepeatDays);
		moveToHomeScreen();
		
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		if(mDetails.getDissmissMode() > 2){
			editor = setPuzzlePreferences(mDetails, editor, settings);
		}
		
		editor.commit();
	}
	
	// Shows the puzzle tutorial for the first few selections of each puzzle mode
	private SharedPreferences.Editor setPuzzlePreferences(AlarmDetails mDetails, SharedPreferences.Editor editor, SharedPreferences settings ){
	
		// Each counter starts at 1 and the tutorial opens while it is 3 or less. Stored values go
		// 2, 3, 4, then 5. From then on, the cap to 4 followed by the increment keeps storing 5,
		// so the tutorial appears on the first three saves only.
		if(mDetails.getDissmissMode() == 3){
			shakePuzzleSelectCounter = settings.getInt(Constants.SHAKE_PUZZLE_SELECT_COUNTER, 1);
			if(shakePuzzleSelectCounter <=3){
				Intent mIntent = new Intent(this,TutorialActivity.class);
				mIntent.putExtra(Constants.SELECTED_PUZZLE, 1);
				startActivity(mIntent);
			}
			if(shakePuzzleSelectCounter > 4){
				shakePuzzleSelectCounter = 4;
			}
			editor.putInt(Constants.SHAKE_PUZZLE_SELECT_COUNTER, ++shakePuzzleSelectCounter);
			
			
		}else if(mDetails.getDissmissMode() == 4){
			
			imagePuzzleSelectedCounter = settings.getInt(Constants.IMAGE_PUZZLE_SELECTED_COUNTER, 1);
			if(imagePuzzleSelectedCounter <= 3){
				Intent mIntent = new Intent(this,TutorialActivity.class);
				mIntent.putExtra(Constants.SELECTED_PUZZLE, 2);
				startActivity(mIntent);
			}
			 if(imagePuzzleSelectedCounter > 4){
				imagePuzzleSelectedCounter = 4;
			}
			editor.putInt(Constants.IMAGE_PUZZLE_SELECTED_COUNTER, ++imagePuzzleSelectedCounter);
			
		}else if(mDetails.getDissmissMode() == 5){
			cardsPuzzleSelectedCounter = settings.getInt(Constants.CARDS_PUZZLE_SELECTED_COUNTER, 1);
			if(cardsPuzzleSelectedCounter <=3){
				Intent mIntent = new Intent(this,TutorialActivity.class);
				mIntent.putExtra(Constants.SELECTED_PUZZLE, 3);
				startActivity(mIntent);
			}
			if(cardsPuzzleSelectedCounter > 4){
				cardsPuzzleSelectedCounter = 4;
			}
			editor.putInt(Constants.CARDS_PUZZLE_SELECTED_COUNTER, ++cardsPuzzleSelectedCounter);
		}
		return editor;
		
	}

	/**
	 * Builds today's date at the picker's hour and minute with seconds cleared. A time already
	 * past moves to tomorrow: at 22:30:15, picking 22:30 gives 22:30:00, which is earlier, so the
	 * alarm is set for tomorrow.
	 */
	private Calendar getTime()
	{
	
		
		@SuppressWarnings("deprecation")
		int hour = tp.getCurrentHour();
		@SuppressWarnings("deprecation")
		int minutes = tp.getCurrentMinute();
		Calendar mCalNow = Calendar.getInstance();
		Calendar mCalSet = null;

		mCalSet = (Calendar) mCalNow.clone();
		mCalSet.set(Calendar.HOUR_OF_DAY, hour);
		mCalSet.set(Calendar.MINUTE, minutes);
		mCalSet.set(Calendar.SECOND, 0);
		mCalSet.set(Calendar.MILLISECOND, 0);

		// if Chosen time aka the set time has already passed then set the next alarm for next day
		if(mCalSet.before(mCalNow)) 
		{                          
			mCalSet.add(Calendar.DATE, 1);
		}
		return mCalSet;
	}
	
	/**
	 * Collects the widget values and dialog fields into a new AlarmDetails under the current id.
	 * Every saved alarm is marked "Active".
	 */
	@SuppressWarnings("deprecation")
	private AlarmDetails getAlarmDetails(Calendar calSet){
		// AlarmDetails class to store alarm details and Initialize it
		AlarmDetails mDetails = new AlarmDetails();

		
		String activeMode = "Active";
		
		// An empty name field keeps the previous alarmName, which starts as "Alarm".
		if(!txtAlarmName.getText().toString().equals("")){
			alarmName = txtAlarmName.getText().toString();
		}


		// Take snooze time value selected by user
		snoozeTimeString = spnSnoozeTime.getSelectedItem().toString();
		// Stripping non-digits turns a label such as "10 Minutes" into 10, so each spinner label
		// must contain a number.
		snoozeTime = Integer.parseInt(snoozeTimeString.replaceAll("\\D+",""));
		//Take snooze repeat times value  selected by user
		snoozeRepeatString = spnSnoozeRepeat.getSelectedItem().toString();
		snoozeRepeat = Integer.parseInt(snoozeRepeatString.replaceAll("\\D+",""));
		//Take time to maximum volume value selected by user
		timeToMaxVolumeString = spnTimeToMaxVolume.getSelectedItem().toString();
		timeToMaxVolume = Integer.parseInt(timeToMaxVolumeString.replaceAll("\\D+",""));

		//Take alarm ring mode selected by user
		alarmRingMode = spnRingMode.getSelectedItem().toString();

		//Take alarm volume selected by user
		alarmVolume = seek.getProgress();

		//Set all values in alarm details class
		mDetails.setId(id);
		mDetails.setAlarmName(alarmName);
		mDetails.setHour(calSet.get(Calendar.HOUR_OF_DAY));
		mDetails.setMinute(calSet.get(Calendar.MINUTE));
		if(chkSnoozeBox.isChecked()){
			mDetails.setSnooze(1);
		}else{
			mDetails.setSnooze(0);
		}
		if(chkCrescendo.isChecked()){
			mDetails.setCrescendo(1);
		}else{
			mDetails.setCrescendo(0);
		}
		mDetails.setSnoozeTime(snoozeTime);
		mDetails.setSnoozeRepeat(snoozeRepeat);
		mDetails.setAlarmRepeatDays(alarmRepeatDays);
		mDetails.setAlarmRingMode(alarmRingMode);
		mDetails.setAlarmVolume(alarmVolume);
		mDetails.setAlarmRingtone(audioFileUriString);
		mDetails.setDissmissMode(dissmissMode);
		mDetails.setActiveMode(activeMode);
		mDetails.setTimeToMaxVolume(timeToMaxVolume);

		mDetails.setRingToneName(ringToneName);
		mDetails.setMathPuzzleLevel(mathPuzzleLevel);
		return mDetails;
	}

	/**
	 * Only the first element of the list is written.
	 */
	private void saveDataToDataBase(ArrayList<AlarmDetails> mList){

		// Call a DBManager class to add alarm details in a database.
		dbManager.addAlarmDetails(mList.get(0));
	}

	private void moveToHomeScreen(){

		// Phone and tablet layouts both return to TabletHomeScreenTabs. CLEAR_TOP removes any
		// activities above an existing instance, and finish closes this screen.
		Intent mIntent = new Intent(AddAlarmScreen.this, TabletHomeScreenTabs.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back leaves without saving; alarm data is written only by the Set and Update buttons.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
