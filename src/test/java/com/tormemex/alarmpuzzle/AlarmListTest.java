package com.tormemex.alarmpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
	private TabletHomeScreenTabs home;
	private DbManager db;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.offline();
		db = DbManager.getInstance(TestSupport.app());
	}

	private static void save(int id, int hour, int minute, String days) {
		TestSupport.saveAlarm(id, hour, minute, days, "Ring Only", 0);
	}

	private void openAlarmTab() {
		home = Robolectric.buildActivity(TabletHomeScreenTabs.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// centre button, top button, list: 0 shown, 8 gone
	private String shown() {
		String v = "";
		for (int id : new int[] {R.id.centerImageButton, R.id.topImageButton, R.id.lv_all_alarms}) {
			v += home.findViewById(id).getVisibility() + ",";
		}
		return v;
	}

	private View row(int i) {
		ListView list = home.findViewById(R.id.lv_all_alarms);
		// Laid out by hand so getChildAt finds the rows.
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i);
	}

	/**
	 * The popup lists the toggle, Delete and Edit in that order; pos picks one.
	 */
	private void tapAction(int i, String toggle, int pos) {
		((ListView) home.findViewById(R.id.lv_all_alarms)).performItemClick(row(i), i, i);
		ViewGroup popup = (ViewGroup) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
		String items = "";
		for (int k = 0; k < popup.getChildCount(); k++) {
			items += ((TextView) popup.getChildAt(k)).getText() + ",";
		}
		assertEquals(toggle + ",Delete,Edit,", items);
		popup.getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	@Test
	public void emptyListShowsCenterButtonThatOpensAddScreen() {
		openAlarmTab();
		assertEquals("0,8,8,", shown());
		home.findViewById(R.id.centerImageButton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AddAlarmScreen.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("flag_of_alarm_clock", true));
	}

	@Test
	public void rowsShowTwelveHourTimeRepeatDaysAndActiveLook() {
		save(1, 7, 30, "1");
		save(2, 18, 30, "03456789");
		save(3, 12, 0, "245678");
		save(4, 0, 7, "35");
		db.updateActiveMode("Deactive", 4);
		openAlarmTab();
		assertEquals("8,0,0,", shown());
		// Times use 12-hour form: 18:30 shows 06:30 PM, 12:00 shows 12:00 PM and 0:07 shows 00:07
		// AM.
		String[] rows = {"07:30 AM ONCE", "06:30 PM DAILY", "12:00 PM WEEK DAYS", "00:07 AM S,T"};
		for (int i = 0; i < 4; i++) {
			View r = row(i);
			TextView time = r.findViewById(R.id.tv_alarm_time), days = r.findViewById(R.id.tv_repeat_days);
			assertEquals(rows[i], time.getText() + " " + days.getText());
			// Only the deactivated row shows iv_de_select, and its days text drops to alpha 0x77.
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, r.findViewById(R.id.iv_de_select).getVisibility());
			assertEquals(i < 3 ? 0xff47b2fe : 0x7747B2FE, days.getCurrentTextColor());
		}
	}

	@Test
	public void rowActionsToggleEditAndDelete() {
		save(1, 7, 30, "1");
		save(9, 6, 15, "1");
		db.updateActiveMode("Deactive", 9);
		openAlarmTab();
		tapAction(1, "Activate", 0);
		assertEquals("Active", db.getAlarmByAlarmId(9).get(0).getActiveMode());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(9, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", 0));
		// A once alarm has no repeat interval and rings at its stored time.
		assertEquals(0, alarm.interval);
		assertEquals("6:15", String.format("%tk:%<tM", alarm.triggerAtTime));
		tapAction(1, "Deactivate", 0);
		assertEquals("Deactive", db.getAlarmByAlarmId(9).get(0).getActiveMode());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_de_select).getVisibility());
		// Deactivating cancels the scheduled alarm.
		assertTrue(alarms().isEmpty());
		// Edit opens the form in edit mode for id 9.
		tapAction(1, "Activate", 2);
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(AddAlarmScreen.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("flag_of_alarm_clock", false));
		assertEquals(9, edit.getIntExtra("id_from_alarm_clock", 0));
		// Delete leaves only id 1, so there is no second row and the list stays shown.
		tapAction(1, "Activate", 1);
		assertEquals(1, db.getAllAlarms().size());
		assertEquals(1, db.getAllAlarms().get(0).getId());
		assertNull(row(1));
		assertEquals("8,0,0,", shown());
		// Deleting the last alarm brings the centre button back.
		tapAction(0, "Deactivate", 1);
		assertTrue(db.getAllAlarms().isEmpty());
		assertEquals("0,8,8,", shown());
	}

	@Test
	public void activatingOnlineShowsTheActivateAdFromTheConfig() throws Exception {
		save(9, 6, 15, "1");
		db.updateActiveMode("Deactive", 9);
		openAlarmTab();
		// A connected network and an activate_alarm_ad entry are both needed for the ad to show.
		shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SharedPreferences prefs = home.getSharedPreferences("prefs", 0);
		prefs.edit().putString("config_file", "[{\"activate_alarm_ad\":\"R\"}]").commit();
		tapAction(0, "Activate", 0);
		assertTrue(prefs.getLong("ad_last_appearance", 0) > 0);
		// The ad dialog is left to close before the test ends.
		TestSupport.waitDismissed(ShadowDialog.getLatestDialog());
	}
}
