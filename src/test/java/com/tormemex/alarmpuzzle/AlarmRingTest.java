package com.tormemex.alarmpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.services.AddAlarmService;
import com.tormemex.alarmpuzzle.services.BackgroundService;
import com.tormemex.alarmpuzzle.services.BootReceiver;
import com.tormemex.alarmpuzzle.tablet.TabletAlarmReceiverScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

	private Application app;
	private MediaPlayer player;
	private ServiceController<AddAlarmService> svc;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		// The alarm tone must be known to ShadowMediaPlayer: 1000 ms long, prepared with no delay.
		Uri tone = Uri.parse("android.resource://com.tormemex.alarmpuzzle/" + R.raw.mystryl);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the newest player so tests can check what is ringing; stays null if nothing plays.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
	}

	private AlarmManager am() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("prefs", 0);
	}

	private static String today() {
		// DAY_OF_WEEK plus 2 gives the app's day digit: Sunday 1 is "3", Saturday 7 is "9".
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2);
	}

	/** Schedules the alarm as the app does, then lets the AlarmManager fire it. */
	private Intent ring(int id, String days) {
		FireAlarm.fireAlarm(app, Calendar.getInstance(), id, days);
		return fire();
	}

	/** Starts AddAlarmService with the next scheduled intent; returns the started screen. */
	private Intent fire() {
		// getNext removes the alarm from the shadow's list, so each fire uses it up.
		ScheduledAlarm alarm = shadowOf(am()).getNextScheduledAlarm();
		svc = Robolectric.buildService(AddAlarmService.class, shadowOf(alarm.operation).getSavedIntent())
				.create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	private <T extends Activity> T screen(Class<T> type, Intent started) {
		// Binding returns this service's binder, so the screen talks to the service that rang.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AddAlarmService.class),
				svc.get().onBind(svc.getIntent()));
		T screen = Robolectric.buildActivity(type, started).setup().get();
		// Idling delivers the service connection before the test looks at the screen.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == android.view.View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String activeMode(int id) {
		return DbManager.getInstance(app).getAlarmByAlarmId(id).get(0).getActiveMode();
	}

	@Test
	public void alarmOnChosenDayOpensScreenRingsAndVibrates() {
		TestSupport.saveAlarm(1, 7, 5, today(), "Ring and Vibrate", 0);
		Intent started = ring(1, today());
		assertEquals(AlarmReceiverScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("alarm_id_from_alarm_service", 0));
		assertNotNull(shadowOf(svc.get()).getLastForegroundNotification());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// No delay, then 200 ms on and 500 ms off.
		assertArrayEquals(new long[] {0, 200, 500}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void ringModeChoosesSoundOrVibration() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		TestSupport.saveAlarm(1, 7, 5, "1", "Ring Only", 0);
		ring(1, "1");
		assertTrue(player.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		// Destroying the service stops the first player; resetting the field shows whether a
		// second one is made.
		svc.destroy();
		player = null;
		TestSupport.saveAlarm(2, 7, 5, "1", "Vibrate Only", 0);
		ring(2, "1");
		assertTrue(shadowOf(vibrator).isVibrating());
		assertNull(player);
	}

	@Test
	public void dayNotChosenOrDeletedAlarmStopsWithoutRinging() {
		// Tomorrow's digit: Saturday 7 gives 3, Sunday 1 gives 4.
		String tomorrow = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 3);
		TestSupport.saveAlarm(1, 7, 5, tomorrow, "Ring Only", 0);
		assertNull(ring(1, tomorrow));
		assertTrue(shadowOf(svc.get()).isStoppedBySelf());
		assertNull(shadowOf(svc.get()).getLastForegroundNotification());
		assertNull(player);
		svc.destroy();
		// Id 2 has no row, so the service also stops without ringing.
		assertNull(ring(2, "1"));
		assertTrue(shadowOf(svc.get()).isStoppedBySelf());
		for (Class<? extends Activity> type : Arrays.asList(AlarmReceiverScreen.class, TabletAlarmReceiverScreen.class)) {
			Intent orphan = new Intent(app, type).putExtra("alarm_id_from_alarm_service", 2);
			// A screen for an alarm id with no row finishes at once.
			assertTrue(Robolectric.buildActivity(type, orphan).setup().get().isFinishing());
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensTabletScreen() {
		TestSupport.saveAlarm(1, 7, 5, today(), "Ring Only", 0);
		Intent started = ring(1, today());
		assertEquals(TabletAlarmReceiverScreen.class.getName(), started.getComponent().getClassName());
		Activity screen = screen(TabletAlarmReceiverScreen.class, started);
		assertEquals("Alarm 1", text(screen, R.id.tvAlarmName));
		assertEquals("07:05 AM", text(screen, R.id.tvTime));
		// The alarm repeats today, so it stays Active; a once alarm is deactivated on ringing.
		assertEquals("Active", activeMode(1));
		assertTrue(shown(screen, R.id.stopAlarm));
	}

	@Test
	public void stopDismissesOneTimeAlarmAndReArms() {
		TestSupport.saveAlarm(1, 13, 5, "1", "Ring Only", 0);
		TestSupport.saveAlarm(2, 8, 0, "345", "Ring Only", 0);
		// The snooze count key ends with the alarm id.
		prefs().edit().putInt("snooze_repeat1", 2).commit();
		AlarmReceiverScreen screen = screen(AlarmReceiverScreen.class, ring(1, "1"));
		assertEquals("Alarm 1", text(screen, R.id.tvAlarmName));
		assertEquals("01:05 PM", text(screen, R.id.tvTime));
		assertEquals("Deactive", activeMode(1));
		assertTrue(shown(screen, R.id.stopAlarm));
		assertTrue(shown(screen, R.id.snoozeAlarm));
		// Mode 0 has no puzzle, so close is hidden and stop shows at once.
		assertFalse(shown(screen, R.id.closeAlarm));
		MediaPlayer ringing = player;
		screen.findViewById(R.id.stopAlarm).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
		assertEquals("Alarm Dismissed", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Stopping clears the snooze count for this alarm.
		assertFalse(prefs().contains("snooze_repeat1"));
		assertTrue(shadowOf(svc.get()).isForegroundStopped());
		// Only alarm 2 is re-armed; the once alarm is not, so nothing follows it.
		ScheduledAlarm rearmed = shadowOf(am()).getNextScheduledAlarm();
		assertEquals(2, shadowOf(rearmed.operation).getSavedIntent().getIntExtra("alarm_id", 0));
		assertNull(shadowOf(am()).getNextScheduledAlarm());
	}

	@Test
	public void puzzleModesRevealStopOnlyWhenSolved() {
		Class<?>[] puzzles = {MathPuzzleScreen.class, CaptchaPuzzleScreen.class, ShakePuzzleActivity.class,
				FixImagePuzzleActivity.class, MemorizeCardsPuzzle.class};
		for (int mode = 1; mode <= 5; mode++) {
			TestSupport.saveAlarm(mode, 7, 5, "1", "Ring Only", mode);
			AlarmReceiverScreen screen = screen(AlarmReceiverScreen.class, ring(mode, "1"));
			assertFalse(shown(screen, R.id.stopAlarm));
			screen.findViewById(R.id.closeAlarm).performClick();
			ShadowActivity.IntentForResult puzzle = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(puzzles[mode - 1].getName(), puzzle.intent.getComponent().getClassName());
			// Every puzzle uses request code 1.
			assertEquals(1, puzzle.requestCode);
			if (mode == 1) {
				// Only the math puzzle gets a level, here 1.
				assertEquals(1, puzzle.intent.getIntExtra("select_level_from_alarm_receiver", 0));
			}
			// A cancelled puzzle keeps stop hidden.
			shadowOf(screen).receiveResult(puzzle.intent, Activity.RESULT_CANCELED, null);
			assertFalse(shown(screen, R.id.stopAlarm));
			if (mode == 5) {
				// For mode 5 the service connection is dropped first; afterwards stop shows but
				// snooze does not.
				for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
					c.onServiceDisconnected(null);
				}
			}
			// The fix-image puzzle reports 1 (RESULT_FIRST_USER) instead of RESULT_OK.
			shadowOf(screen).receiveResult(puzzle.intent, mode == 4 ? 1 : Activity.RESULT_OK, null);
			assertTrue(shown(screen, R.id.stopAlarm));
			assertEquals(mode < 5, shown(screen, R.id.snoozeAlarm));
			svc.destroy();
		}
	}

	@Test
	public void snoozeReschedulesUntilNoneRemain() {
		TestSupport.saveAlarm(1, 7, 5, today(), "Ring Only", 0);
		// One snooze left; snoozing spends it, and the next ring hides snooze.
		prefs().edit().putInt("snooze_repeat1", 1).commit();
		AlarmReceiverScreen screen = screen(AlarmReceiverScreen.class, ring(1, today()));
		MediaPlayer ringing = player;
		screen.findViewById(R.id.snoozeAlarm).performClick();
		assertEquals("Alarm Snoozed for 5 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs().getInt("snooze_repeat1", -1));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
		assertTrue(screen.isFinishing());
		// peek leaves the alarm queued so fire() below can use it.
		ScheduledAlarm snoozed = shadowOf(am()).peekNextScheduledAlarm();
		// Five minutes from now, within five seconds.
		assertEquals(System.currentTimeMillis() + 5 * 60000, snoozed.triggerAtTime, 5000);
		assertEquals("1", shadowOf(snoozed.operation).getSavedIntent().getStringExtra("alarmRepeatExtra"));
		svc.destroy();
		screen = screen(AlarmReceiverScreen.class, fire());
		assertTrue(player.isPlaying());
		assertTrue(shown(screen, R.id.stopAlarm));
		assertFalse(shown(screen, R.id.snoozeAlarm));
	}

	@Test
	public void bootReArmsActiveAlarmsAtNextTime() {
		boolean registered = false;
		// The receiver must be declared for BOOT_COMPLETED.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
			registered |= r.activityInfo.name.equals(BootReceiver.class.getName());
		}
		assertTrue(registered);
		long now = System.currentTimeMillis();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.HOUR_OF_DAY, 1);
		// Alarm 1 repeats and its time passed an hour ago, so it moves to tomorrow; alarm 2 is
		// once, an hour ahead; alarm 3 is deactivated and not scheduled.
		TestSupport.saveAlarm(1, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "345", "Ring Only", 0);
		TestSupport.saveAlarm(2, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "1", "Ring Only", 0);
		TestSupport.saveAlarm(3, 9, 0, "1", "Ring Only", 0);
		DbManager.getInstance(app).updateActiveMode("Deactive", 3);

		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		BackgroundService service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(2, shadowOf(am()).getScheduledAlarms().size());
		for (ScheduledAlarm alarm : shadowOf(am()).getScheduledAlarms()) {
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", 0);
			Calendar want = id == 1 ? past : soon;
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			// Each trigger falls within the next 24 hours at the saved hour and minute.
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime - now <= AlarmManager.INTERVAL_DAY);
			assertEquals(want.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
			assertEquals(want.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
			assertEquals(id == 1 ? AlarmManager.INTERVAL_DAY : 0, alarm.interval);
		}
	}
}
