package com.tormemex.alarmpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AddAlarmTest {

	/**
	 * Runs before each test so shared static state and the offline setting never carry over from
	 * another test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.offline();
	}

	private static Activity start(Class<? extends Activity> type, Intent in) {
		// setup() runs create, start and resume, so the form is built before any click.
		return Robolectric.buildActivity(type, in.setClass(TestSupport.app(), type)).setup().get();
	}

	/**
	 * edit false opens a blank form; true loads the saved alarm with that id.
	 */
	private static Activity open(boolean edit, int id) {
		return start(AddAlarmScreen.class,
				new Intent().putExtra("flag_of_alarm_clock", edit).putExtra("id_from_alarm_clock", id));
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Spinners give their selected item, other views their text; the "" prefix turns null into
		// "null" instead of throwing.
		return "" + (v instanceof Spinner ? ((Spinner) v).getSelectedItem() : ((TextView) v).getText());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void pick(int... items) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = d.getListView();
		// Laid out by hand so the rows exist before the item clicks.
		list.layout(0, 0, 480, 2000);
		for (int i : items) {
			list.performItemClick(null, i, i);
		}
		// Single-choice lists close on the click; multi-choice ones stay open and need OK, then
		// the looper runs the queued work.
		if (d.isShowing()) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<AlarmDetails> rows() {
		return DbManager.getInstance(TestSupport.app()).getAllAlarms();
	}

	private static String saved() {
		AlarmDetails r = rows().get(0);
		return r.getId() + " " + r.getAlarmName() + " " + r.getHour() + ":" + r.getMinute() + " "
				+ r.getAlarmRepeatDays() + " " + r.isSnooze() + " " + r.getSnoozeTime() + " " + r.getAlarmVolume();
	}

	private static ShadowAlarmManager.ScheduledAlarm scheduled() {
		return shadowOf(TestSupport.app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	private static void assertGoesHome(Activity a) {
		Intent home = shadowOf(a).getNextStartedActivity();
		assertTrue(home.getComponent().getClassName().endsWith("TabletHomeScreenTabs"));
		// Exactly CLEAR_TOP, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void setSavesSchedulesAndReturnsHomeCancelSavesNothing() {
		Activity a = open(false, 0);
		click(a, R.id.btnCancelAlarm);
		assertGoesHome(a);
		a = open(false, 0);
		TimePicker tp = a.findViewById(R.id.tpAlarm);
		tp.setCurrentHour(7);
		tp.setCurrentMinute(30);
		((EditText) a.findViewById(R.id.eTxtAlarmName)).setText("Work");
		click(a, R.id.chkSnooze);
		((Spinner) a.findViewById(R.id.spnSnoozeTime)).setSelection(3);
		click(a, R.id.btnAlarmRepeat);
		pick(2);
		click(a, R.id.btnSetAlarm);
		// Fields are id, name, hour:minute, repeat days, snooze flag, snooze time and volume;
		// repeat item 2 stores 245678 and snooze position 3 stores 10.
		assertEquals("1 Work 7:30 245678 1 10 90", saved());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled();
		// Repeating days get a one-day interval; a once alarm gets 0, as AlarmListTest checks.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals("7:30", String.format("%tk:%<tM", alarm.triggerAtTime));
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(fired.getComponent().getClassName().endsWith("AddAlarmService"));
		assertEquals(1, fired.getIntExtra("alarm_id", 0));
		// After saving id 1, the next free id stored is 2.
		assertEquals(2, a.getSharedPreferences("prefs", 0).getInt("id", 0));
		assertGoesHome(a);
	}

	@Test
	public void repeatDialogRules() {
		Activity a = open(false, 0);
		// The same pair twice toggles back to once; adding 3 and 9 to the five week days fills all
		// seven and shows daily; item 0 flips between once and daily.
		int[][] picks = {{3, 5}, {3, 5}, {4, 5, 6, 7, 8}, {3, 9}, {0}, {0}};
		String[] shown = {"s,t", "once", "week days", "daily", "once", "daily"};
		for (int i = 0; i < picks.length; i++) {
			click(a, R.id.btnAlarmRepeat);
			pick(picks[i]);
			assertEquals(shown[i], text(a, R.id.btnAlarmRepeat));
		}
		click(a, R.id.btnSetAlarm);
		// Daily is stored as 0 followed by all seven day digits.
		assertEquals("03456789", rows().get(0).getAlarmRepeatDays());
	}

	@Test
	public void dismissModesAndTutorialOnFirstThreeSaves() {
		String[] texts = {"Captcha Puzzle", "Shake to dismiss", "Fix Image Puzzle", "Memorise & Pick cards"};
		// Mode 3 is saved four times: its tutorial opens on the first three saves only, and the
		// fourth goes home.
		int[] modes = {2, 3, 3, 3, 3, 4, 5};
		// selected_puzzle is mode - 2 when a tutorial opens, e.g. mode 4 gives 2; 0 means home
		// opened instead.
		int[] tutorial = {0, 1, 1, 1, 0, 2, 3};
		for (int i = 0; i < modes.length; i++) {
			Activity a = open(false, 0);
			click(a, R.id.btnDissmissMode);
			pick(modes[i]);
			assertEquals(texts[modes[i] - 2], text(a, R.id.btnDissmissMode));
			click(a, R.id.btnSetAlarm);
			// latest start: tutorial, else home
			assertEquals(tutorial[i], shadowOf(a).getNextStartedActivity().getIntExtra("selected_puzzle", 0));
			assertEquals(modes[i], rows().get(i).getDissmissMode());
		}
	}

	@Test
	public void editLoadsAlarmAndUpdateRewritesSameRow() {
		TestSupport.saveAlarm(5, 6, 45, "35", "Vibrate Only", 2);
		Activity a = open(true, 5);
		TimePicker tp = a.findViewById(R.id.tpAlarm);
		String form = tp.getCurrentHour() + ":" + tp.getCurrentMinute() + ","
				+ ((CheckBox) a.findViewById(R.id.chkSnooze)).isChecked() + ",";
		for (int id : new int[] {R.id.spnSnoozeTime, R.id.spnSnoozeRepeat, R.id.spnAlarmRing,
				R.id.eTxtAlarmName, R.id.btnAlarmRepeat, R.id.btnDissmissMode}) {
			form += text(a, id) + ",";
		}
		// saveAlarm got days 35, Vibrate Only and mode 2, shown as s,t, Vibrate Only and Captcha
		// Puzzle; the other values come from that helper.
		assertEquals("6:45,true,5 Minutes,3 times,Vibrate Only,Alarm 5,s,t,Captcha Puzzle,", form);
		// In edit mode Set is hidden and Update saves.
		assertEquals(View.GONE, a.findViewById(R.id.btnSetAlarm).getVisibility());
		tp.setCurrentHour(8);
		((EditText) a.findViewById(R.id.eTxtAlarmName)).setText("Gym");
		click(a, R.id.btnUpdateAlarm);
		// Update rewrites row 5 in place rather than adding a row.
		assertEquals(1, rows().size());
		assertEquals("5 Gym 8:45 35 1 5 50", saved());
		// The alarm id is the pending intent's action, so rescheduling replaces that alarm's
		// earlier intent instead of adding a second.
		assertEquals("5", shadowOf(scheduled().operation).getSavedIntent().getAction());
	}

	@Test
	public void mathLevelComesBackFromPuzzleModeScreen() {
		Activity a = open(false, 0);
		click(a, R.id.btnDissmissMode);
		pick(1);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Math mode asks for a level through request code 6.
		assertEquals(6, req.requestCode);
		Activity pm = start(PuzzleModeScreen.class, req.intent);
		click(pm, R.id.rbMedium);
		click(pm, R.id.btnSetLevel);
		assertEquals(Activity.RESULT_OK, shadowOf(pm).getResultCode());
		Intent data = shadowOf(pm).getResultIntent();
		assertEquals("2", data.getStringExtra("selected_level_from_Puzzle_Mode"));
		assertTrue(pm.isFinishing());
		// The result is handed back by hand; the two activities are not linked in the test.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
		assertEquals("Math Puzzle(Medium)", text(a, R.id.btnDissmissMode));
		click(a, R.id.btnSetAlarm);
		assertEquals(2, rows().get(0).getMathPuzzleLevel());
		pm = start(PuzzleModeScreen.class, req.intent);
		click(pm, R.id.btnCancelLevel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pm).getResultCode());
		a = open(false, 0);
		click(a, R.id.btnDissmissMode);
		pick(2);
		click(a, R.id.btnDissmissMode);
		pick(1);
		// A cancelled level choice keeps the mode picked before, captcha.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Captcha Puzzle", text(a, R.id.btnDissmissMode));
		click(a, R.id.btnSetAlarm);
		assertEquals(2, rows().get(1).getDissmissMode());
	}

	/** A picked tone needs a file path from its provider: "title" has no data column, "none" no row. */
	@Test
	public void pickedToneWithoutFilePathIsPassedOver() {
		ShadowContentResolver.registerProviderInternal("tones", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// "/title" gets only a title column; other paths get the projection the app asks
				// for, with one path row unless the path is "/none".
				MatrixCursor c = new MatrixCursor(u.getPath().equals("/title") ? new String[] {"title"} : p);
				if (!u.getPath().equals("/none")) c.addRow(new Object[] {"/sdcard/Tones/Bell.mp3"});
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		Activity a = open(false, 0);
		for (String path : new String[] {"/title", "/none", "/bell"}) {
			click(a, R.id.btnAlarmRingtone);
			pick(1);
			Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://tones" + path));
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		}
		// The button shows the file name without its extension.
		assertEquals("Bell", text(a, R.id.btnAlarmRingtone));
		click(a, R.id.btnSetAlarm);
		assertEquals("content://tones/bell", rows().get(0).getAlarmRingtone());
	}

	@Test
	public void tutorialShowsChosenPuzzleAndCloses() {
		int[] images = {R.drawable.shake_puzzle_tutorial, R.drawable.fix_image_tutorial,
				R.drawable.memorise_puzzle_tutorial};
		// selected_puzzle 1 to 3 picks images[i - 1].
		for (int i = 1; i <= 3; i++) {
			Activity t = start(TutorialActivity.class, new Intent().putExtra("selected_puzzle", i));
			View bg = t.findViewById(R.id.rlTutorial);
			assertEquals(images[i - 1], shadowOf(bg.getBackground()).getCreatedFromResId());
			click(t, R.id.closeButton);
			assertTrue(t.isFinishing());
		}
	}
}
