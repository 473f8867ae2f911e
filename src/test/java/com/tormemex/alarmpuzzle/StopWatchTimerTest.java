/*
 * Drives the stopwatch page (tab 2) and the countdown timer page (tab 3) of the tablet home pager
 * through their buttons, and checks the shown digits, lap rows, button states, toasts and sounds.
 * Each test starts from reset statics, no network and a freshly set-up home activity. open()
 * stores the chosen fragment's view in page, which every lookup helper reads. The stopwatch
 * follows wall-clock time, so its tests sleep and pump the looper by hand, while the timer follows
 * the looper clock and is advanced with idleFor.
 */
package com.tormemex.alarmpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTimerTest {

	private ActivityController<TabletHomeScreenTabs> home;
	/**
	 * Root view of the currently opened tab and null until open() runs, so every helper that finds
	 * a view by id depends on open() being called first.
	 */
	private View page;
	/**
	 * Every MediaPlayer created during the test is added here by the create listener, and played()
	 * inspects it. JUnit makes a new instance per test, so the list starts empty each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.offline();
		for (int raw : new int[] { R.raw.beep, R.raw.buzz }) {
			// A 100 s duration with no preparation delay lets the shadow players accept both
			// sounds, and keeps a started sound in STARTED for the whole test.
			ShadowMediaPlayer.addMediaInfo(source(raw), new ShadowMediaPlayer.MediaInfo(100000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		home = Robolectric.buildActivity(TabletHomeScreenTabs.class).setup();
	}

	/** Opens tab i of the home pager and returns that fragment's view. */
	private void open(int i) throws Exception {
		((ViewPager) home.get().findViewById(R.id.pager)).setCurrentItem(i);
		// Idling lets the pager attach the selected fragment before its view is read.
		idle();
		// The activity's private fragments array is read by reflection, at the same index as the
		// pager item.
		java.lang.reflect.Field f = TabletHomeScreenTabs.class.getDeclaredField("fragments");
		f.setAccessible(true);
		page = ((android.support.v4.app.Fragment[]) f.get(home.get()))[i].getView();
	}

	private static DataSource source(int raw) {
		// played() compares each player's data source against this same value, built from the raw
		// resource id.
		return DataSource.toDataSource("android.resource://com.tormemex.alarmpuzzle/" + raw);
	}

	private View v(int id) {
		return page.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void click(int id) {
		assertTrue(v(id).performClick());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * StopWatchScreen reads Calendar.getInstance(), a JDK call that Robolectric's clock does not
	 * reach, so real time passes: waits ms, then runs its self-reposting update a bounded number of
	 * times (idle() would never end while it is pending).
	 */
	private static void run(long ms) throws InterruptedException {
		Thread.sleep(ms);
		// The loop is capped at 30 tasks because the update reposts itself and would otherwise
		// keep the queue busy forever.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The shown stopwatch total in ms. */
	private long total() {
		String[] t = text(R.id.timerText).split(":");
		// For example, "01:02:03" and "456" give ((1*60+2)*60+3)*1000+456 = 3723456 ms.
		return ((Long.parseLong(t[0]) * 60 + Long.parseLong(t[1])) * 60 + Long.parseLong(t[2])) * 1000
				+ Long.parseLong(text(R.id.stopwatchMilliSeconds));
	}

	private String watch() {
		return text(R.id.timerText) + "." + text(R.id.stopwatchMilliSeconds);
	}

	private String lap(int row) {
		ListView list = (ListView) v(R.id.lv_all_laps);
		// The row is built straight from the adapter with no recycled view, so it can be read even
		// when the list has not been laid out.
		View r = list.getAdapter().getView(row, null, list);
		return ((TextView) r.findViewById(R.id.tv_lap_counter)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.tv_time_hour_seconds)).getText() + "."
				+ ((TextView) r.findViewById(R.id.tv_milliseconds_seconds)).getText();
	}

	private int laps() {
		return ((ListView) v(R.id.lv_all_laps)).getAdapter().getCount();
	}

	private void setTimer(int h, int m) {
		click(R.id.btnSetTime);
		// The picker must be open before its hour and minute are set, and closed again after the
		// confirm button.
		assertEquals(View.VISIBLE, v(R.id.rlTimePicker).getVisibility());
		TimePicker tp = (TimePicker) v(R.id.tpTimer);
		tp.setCurrentHour(h);
		tp.setCurrentMinute(m);
		click(R.id.btnSetTimePicker);
		assertEquals(View.GONE, v(R.id.rlTimePicker).getVisibility());
	}

	private int played(int raw) {
		int n = 0;
		for (ShadowMediaPlayer p : players) {
			// Only players of this resource still in STARTED count, so with 100 s media each beep
			// stays counted to the end of the test.
			if (source(raw).equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void stopwatchStartLapStopReset() throws Exception {
		open(2);
		assertFalse(v(R.id.btnLap).isEnabled());
		click(R.id.btnStart);
		assertEquals(View.VISIBLE, v(R.id.btnStop).getVisibility());
		assertEquals(View.GONE, v(R.id.btnStart).getVisibility());
		assertTrue(v(R.id.btnLap).isEnabled());
		assertFalse(v(R.id.btnReset).isEnabled());
		// About 1 s of real time passes, so the whole-second display must read 1.
		run(1000);
		assertEquals("00:00:01", text(R.id.timerText));
		click(R.id.btnLap);
		run(20);
		click(R.id.btnLap);
		assertEquals(2, laps());
		// Row 0 holds the newest lap. The second lap took about 20 ms, so its seconds read 0.
		assertTrue(lap(0), lap(0).startsWith("Lap 2     -|00:00:00."));
		assertTrue(lap(1), lap(1).startsWith("Lap 1     -|00:00:01."));
		click(R.id.btnStop);
		assertEquals(View.GONE, v(R.id.btnStop).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.btnStart).getVisibility());
		assertTrue(v(R.id.btnReset).isEnabled());
		assertFalse(v(R.id.btnLap).isEnabled());
		click(R.id.btnReset);
		assertEquals("00:00:00.000", watch());
		assertEquals(0, laps());
		assertFalse(v(R.id.btnReset).isEnabled());
		assertFalse(v(R.id.btnLap).isEnabled());
		assertEquals(View.VISIBLE, v(R.id.btnStart).getVisibility());
	}

	@Test
	public void stopwatchResumesFromShownTotalAndLapsSkipThePause() throws Exception {
		open(2);
		click(R.id.btnStart);
		run(200);
		click(R.id.btnStop);
		long shown = total();
		assertTrue(shown >= 200);
		// While the stopwatch is stopped, nothing reposts, so a full idle ends and the shown total
		// must not change.
		Thread.sleep(1000);
		idle();
		assertEquals(shown, total());
		click(R.id.btnStart);
		run(5);
		click(R.id.btnLap);
		// The 1 s pause counts neither toward the total nor toward the lap.
		assertTrue(shown + " -> " + total(), total() > shown && total() < shown + 900);
		assertTrue(lap(0), lap(0).startsWith("Lap 1     -|00:00:00."));
	}

	@Test
	public void timerSetStartStopResumeBeepAndTimesUp() throws Exception {
		open(3);
		assertFalse(v(R.id.btnStart).isEnabled());
		setTimer(0, 1);
		assertEquals("00:01:00", text(R.id.tvDisplayTime));
		assertTrue(v(R.id.btnStart).isEnabled());
		assertTrue(v(R.id.btnReset).isEnabled());
		click(R.id.btnStart);
		idle();
		assertEquals(View.VISIBLE, v(R.id.btnStop).getVisibility());
		assertEquals(View.GONE, v(R.id.btnStart).getVisibility());
		// Starting from one minute, one looper second leaves 59 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:59", text(R.id.tvDisplayTime));
		click(R.id.btnStop);
		// Once stopped, five more looper seconds must not move the display.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:00:59", text(R.id.tvDisplayTime));
		assertTrue(v(R.id.btnStart).isEnabled());
		click(R.id.btnStart);
		idle();
		// Since 59 - 48 = 11, no beep has sounded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(48));
		assertEquals("00:00:11", text(R.id.tvDisplayTime));
		assertEquals(0, played(R.raw.beep));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:10", text(R.id.tvDisplayTime));
		assertEquals(1, played(R.raw.beep));
		assertEquals(0, played(R.raw.buzz));
		// A beep at each of 10 down to 1 s left gives 10 beeps, then a single buzz and a toast at
		// zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:00:00", text(R.id.tvDisplayTime));
		assertEquals(10, played(R.raw.beep));
		assertEquals(1, played(R.raw.buzz));
		assertEquals("Time's Up", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v(R.id.btnStop).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.btnStart).getVisibility());
		assertFalse(v(R.id.btnStart).isEnabled());
	}

	@Test
	public void timerZeroTimeHoursResetAndStartWithoutTime() throws Exception {
		open(3);
		// A 0:00 setting counts as no time, so Start and Reset stay disabled.
		setTimer(0, 0);
		assertEquals("00:00:00", text(R.id.tvDisplayTime));
		assertFalse(v(R.id.btnStart).isEnabled());
		assertFalse(v(R.id.btnReset).isEnabled());
		setTimer(1, 2);
		assertEquals("01:02:00", text(R.id.tvDisplayTime));
		click(R.id.btnStart);
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 1 h 2 min minus one second is 01:01:59.
		assertEquals("01:01:59", text(R.id.tvDisplayTime));
		click(R.id.btnStop);
		click(R.id.btnReset);
		assertEquals("00:00:00", text(R.id.tvDisplayTime));
		assertFalse(v(R.id.btnStart).isEnabled());
		assertFalse(v(R.id.btnReset).isEnabled());
		// Coming back to the app leaves Start disabled (onResume), as no time is set.
		home.pause().resume();
		assertFalse(v(R.id.btnStart).isEnabled());
		// performClick calls the listener even on a disabled view, which produces the warning
		// toast and leaves the buttons as they are.
		click(R.id.btnStart);
		assertEquals("Set Time First", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, v(R.id.btnStart).getVisibility());
		assertEquals(View.GONE, v(R.id.btnStop).getVisibility());
	}
}
