/*
 * Re-registers every alarm stored as "Active" with the system alarm service. For each one it
 * cancels any pending intent built the same way, computes the next time its hour and minute occur,
 * and passes that with the repeat days to FireAlarm.fireAlarm. cancelAlarm rebuilds the
 * PendingIntent from the service class, the id as action and the id as request code.
 */
package com.tormemex.alarmpuzzle.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tormemex.alarmpuzzle.FireAlarm;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.services.AddAlarmService;

import java.util.Calendar;
import java.util.List;

public class ResetAlarmClass {

	public static void resetAlarm(Context mContext) {
		DbManager dbManager = DbManager.getInstance(mContext);

		List<AlarmDetails> mAlarmList = dbManager.getAllAlarms();

		for (int i = 0; i < mAlarmList.size(); i++) {
			int id = mAlarmList.get(i).getId();
			int hour = mAlarmList.get(i).getHour();
			int minutes = mAlarmList.get(i).getMinute();
			String alarmRepeatDays = mAlarmList.get(i).getAlarmRepeatDays();

			// The match ignores case; alarms in any other mode are left unscheduled.
			if (mAlarmList.get(i).getActiveMode().equalsIgnoreCase("Active")) {
				cancelAlarm(id, mContext);

				Calendar calNow = Calendar.getInstance();
				Calendar calSet = (Calendar) calNow.clone();
				calSet.set(Calendar.HOUR_OF_DAY, hour);
				calSet.set(Calendar.MINUTE, minutes);
				calSet.set(Calendar.SECOND, 0);
				calSet.set(Calendar.MILLISECOND, 0);

				// Example: at 08:30, a 07:00 alarm moves to 07:00 tomorrow; an 08:30 alarm also
				// moves unless the time is exactly 08:30:00.000, since seconds and milliseconds
				// were zeroed.
				if (calSet.before(calNow)) {
					calSet.add(Calendar.DATE, 1);
				}

				FireAlarm.fireAlarm(mContext, calSet, id, alarmRepeatDays);
				dbManager.updateActiveMode("Active", id);
			}

		}

	}

	private static void cancelAlarm(int pId, Context mContext) {
		String alarmId = String.valueOf(pId);
		Intent alarmIntent = new Intent(mContext, AddAlarmService.class);
		alarmIntent.setAction(alarmId);
		PendingIntent pendingIntent = PendingIntent.getService(mContext, pId,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancels both the PendingIntent itself and any alarm registered with it.
		pendingIntent.cancel();
		am.cancel(pendingIntent);
	}
}
