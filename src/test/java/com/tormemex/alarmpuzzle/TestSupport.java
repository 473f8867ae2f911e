package com.tormemex.alarmpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.services.AddAlarmService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared test helpers: the host's part that a device or a fresh process would do.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Robolectric keeps statics across tests in one JVM; clears them as a new process would. */
	public static void resetStatics() throws Exception {
		// These names must match the private static fields; a rename fails here with
		// NoSuchFieldException.
		setStatic(DbManager.class, "dbManager", null);
		setStatic(SetAlarmClass.class, "mSetAlarmClass", null);
		setStatic(AddAlarmService.class, "isRunning", false);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target works only because the field is static.
		field.set(null, value);
	}

	/** The device has no active network. */
	public static void offline() {
		// With no active network info, the app sees the device as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Stores an alarm row as AddAlarmScreen's Set does (active, 5 min snooze, 3 repeats). */
	public static AlarmDetails saveAlarm(int id, int hour, int minute, String repeatDays,
			String ringMode, int dismissMode) {
		AlarmDetails details = new AlarmDetails();
		details.setId(id);
		details.setAlarmName("Alarm " + id);
		details.setHour(hour);
		details.setMinute(minute);
		details.setSnooze(1);
		details.setSnoozeTime(5);
		details.setSnoozeRepeat(3);
		details.setAlarmRepeatDays(repeatDays);
		details.setAlarmRingMode(ringMode);
		details.setAlarmVolume(50);
		details.setAlarmRingtone("");
		details.setDissmissMode(dismissMode);
		details.setActiveMode("Active");
		details.setCrescendo(0);
		details.setTimeToMaxVolume(1);
		details.setRingToneName("Default");
		details.setMathPuzzleLevel(1);
		// Goes through the DbManager singleton, so call resetStatics first in each test.
		DbManager.getInstance(app()).addAlarmDetails(details);
		return details;
	}

	/** Lets DisplayAddClass's ad thread post back (about 3 s) and runs what it posted. */
	public static void waitDismissed(Dialog dialog) throws Exception {
		// Waits up to 100 × 50 ms = 5 s of real time, above the ad thread's roughly 3 s, and stops
		// as soon as the dialog closes.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		org.junit.Assert.assertFalse(dialog.isShowing());
	}
}
