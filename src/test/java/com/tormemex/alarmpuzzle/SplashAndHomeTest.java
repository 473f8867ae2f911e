/*
 * Checks the splash screen and the tabbed home activity. The splash counts launches, reschedules
 * only active alarms and opens home two seconds later. The home screen sets up its four-tab
 * indicator and icons and starts the app rater only at a given launch count when online. It also
 * ends its extra thread on recreate and destroy, and its first page shows a live clock. The main
 * looper's virtual clock is advanced to run posted timers.
 */
package com.tormemex.alarmpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.appraterlibrary.activity.AppRaterActivity;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;
import com.viewpagerindicator.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {

	/**
	 * Captured so tearDown can undo the clock test's zone change, which would otherwise carry over
	 * to later tests in the same process.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// ICONS as in a new process (a large-screen start swaps it for good)
		TestSupport.setStatic(TabletHomeScreenTabs.class, "ICONS", new int[] {
				R.drawable.home_screen_mobile_tab_icon_selector, R.drawable.alarm_clock_mobile_tab_icon_selector,
				R.drawable.stop_watch_mobile_tab_icon_selector, R.drawable.timer_mobile_tab_icon_selector });
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static SharedPreferences prefs() {
		return TestSupport.app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private static void idle(long millis) {
		// Runs every main-looper task that falls due within the next millis of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void splashCountsLaunchRearmsActiveAlarmsAndOpensHomeOffline() {
		TestSupport.offline();
		TestSupport.saveAlarm(1, 7, 30, "1", "1", 0);
		TestSupport.saveAlarm(2, 8, 0, "1", "1", 0);
		// With alarm 2 inactive, only alarm 1 should be scheduled again.
		DbManager.getInstance(TestSupport.app()).updateActiveMode("Inactive", 2);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(1, prefs().getInt("app_enter_count", 0));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) TestSupport.app()
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals("1", shadowOf(alarms.get(0).operation).getSavedIntent().getAction());

		// Nothing opens at 1900 ms; home opens once the clock reaches 2000 ms.
		idle(1900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(100);
		assertEquals(TabletHomeScreenTabs.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second splash launch raises the stored count to 2.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(2, prefs().getInt("app_enter_count", 0));
	}

	@Test
	public void homeShowsFourTabsThatFollowTapsAndSwipes() {
		TabletHomeScreenTabs home = Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().get();
		idle(0);
		TabPageIndicator indicator = home.findViewById(R.id.indicator);
		ViewPager pager = home.findViewById(R.id.pager);
		String[] titles = { "HOME", "ALARM CLOCK", "STOP WATCH", "TIMER" };
		int margin = (int) home.getResources().getDimension(R.dimen.marginLeft_tablet_icons);
		assertEquals(4, indicator.getChildCount());
		for (int i = 0; i < 4; i++) {
			TextView tab = (TextView) indicator.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			assertNotNull(tab.getCompoundDrawables()[1]);
			// The first tab has no left margin; every other tab has the tablet icon margin.
			assertEquals(i == 0 ? 0 : margin, ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin);
			assertEquals(i == 0, tab.isSelected());
		}
		assertEquals(R.drawable.home_screen_mobile_tab_icon_selector,
				((IconPagerAdapter) pager.getAdapter()).getIconResId(0));

		// A tap on a tab moves the pager, and moving the pager moves the tab selection.
		indicator.getChildAt(2).performClick();
		idle(0);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(indicator.getChildAt(2).isSelected() && !indicator.getChildAt(0).isSelected());
		pager.setCurrentItem(3);
		idle(0);
		assertTrue(indicator.getChildAt(3).isSelected() && !indicator.getChildAt(2).isSelected());
	}

	@Test
	public void homeEndsItsBarDimmingThreadWhenRecreatedOrDestroyed() throws Exception {
		// Threads running before the test are ignored. Any new thread whose stack shows the home
		// activity must end within one second of waiting.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().recreate().destroy();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("TabletHomeScreenTabs")) {
				e.getKey().join(1000);
				assertFalse(e.getKey().isAlive());
			}
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenTabsUseTabletIcons() {
		TabletHomeScreenTabs home = Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().get();
		IconPagerAdapter adapter = (IconPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
		assertEquals(R.drawable.home_screen_tab_icon_selector, adapter.getIconResId(0));
		assertEquals(R.drawable.timer_tab_icon_selector, adapter.getIconResId(3));
	}

	private static Intent startHome() {
		// Returns the first activity the home screen starts while it is created, or null if it
		// starts none.
		return shadowOf(Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().get()).getNextStartedActivity();
	}

	@Test
	public void appRaterOpensOnlineAtTheRaterCountOnly() {
		// At a launch count of 2 no rater opens; at 3 it opens and app_rater_count becomes 8.
		prefs().edit().putInt("app_enter_count", 2).commit();
		assertNull(startHome());

		prefs().edit().putInt("app_enter_count", 3).commit();
		Intent rater = startHome();
		assertEquals(AppRaterActivity.class.getName(), rater.getComponent().getClassName());
		assertEquals("com.tormemex.alarmpuzzle", rater.getStringExtra("package_name"));
		assertEquals(8, prefs().getInt("app_rater_count", 0));

		// Once offline, even a count of 20 opens nothing and leaves app_rater_count unchanged.
		TestSupport.offline();
		prefs().edit().putInt("app_enter_count", 20).commit();
		assertNull(startHome());
		assertEquals(8, prefs().getInt("app_rater_count", 0));
	}

	@Test
	public void liveClockShowsTimeDateZoneAndTodayEverySecond() throws Exception {
		// This zone has a fixed offset of +05:30, so the GMT and location labels are predictable.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		TabletHomeScreenTabs home = Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().get();
		idle(0);
		View page = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter())
				.getItem(0).getView();
		TextView seconds = page.findViewById(R.id.tvSeconds);
		long after = new Date().getTime();
		Calendar now = Calendar.getInstance();
		// Rebuilds the shown moment from the date, the time, the seconds text (which carries its
		// own leading colon) and the AM/PM label, then requires it to lag real time by 0 to 5 s.
		now.setTime(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").parse(text(page, R.id.tvDate) + " "
				+ text(page, R.id.tv_time) + text(page, R.id.tvSeconds) + " " + text(page, R.id.tvPeriod)));
		long lag = after - now.getTimeInMillis();
		assertTrue(lag >= 0 && lag < 5000);
		assertEquals(new SimpleDateFormat("EEEE").format(now.getTime()), text(page, R.id.tvDay));
		assertEquals("GMT+05:30", text(page, R.id.tvGMT));
		assertEquals("India", text(page, R.id.tvLocation));
		int[] days = { R.id.tvSunday, R.id.tvMonday, R.id.tvTuesday, R.id.tvWednesday, R.id.tvThursday,
				R.id.tvFriday, R.id.tvSaturday };
		for (int i = 0; i < 7; i++) {
			// DAY_OF_WEEK counts Sunday as 1, so label i is today when i + 1 matches; today is
			// drawn in the highlight colour.
			int color = i + 1 == now.get(Calendar.DAY_OF_WEEK) ? 0xff47b2fe : 0xff1c3143;
			assertEquals(color, ((TextView) page.findViewById(days[i])).getCurrentTextColor());
		}
		assertEquals(Typeface.createFromAsset(home.getAssets(), "fonts/digital-7 (mono).ttf"), seconds.getTypeface());

		String shown = seconds.getText().toString();
		// The wall clock has to pass a second boundary before the next tick can show a new value.
		for (int i = 0; i < 40 && shown.equals(":" + new SimpleDateFormat("ss").format(new Date())); i++) {
			// Waits at most 40 × 50 ms = 2 s for the wall-clock second to change before idling one
			// virtual second to run the next tick.
			Thread.sleep(50);
		}
		idle(1000);
		assertNotEquals(shown, seconds.getText().toString());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
