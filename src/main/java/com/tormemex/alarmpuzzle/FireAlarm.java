/*
 * Schedules an RTC wake-up alarm that starts AddAlarmService with the alarm id and repeat-days
 * string as extras, repeating daily unless the repeat string is "1".
 */
package com.tormemex.alarmpuzzle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tormemex.alarmpuzzle.services.AddAlarmService;

import java.util.Calendar;

public class FireAlarm {

    public static void fireAlarm(Context context, Calendar calSet, int id, String alarmRepeatDays){

		String alarmId = String.valueOf(id);
		long repeatInterval = AlarmManager.INTERVAL_DAY;
		
		Intent alarmIntent = new Intent(context, AddAlarmService.class);
		// The id is both the action and the request code, and FLAG_CANCEL_CURRENT means scheduling
		// the same id again replaces that alarm's earlier pending intent.
		alarmIntent.setAction(alarmId);
		alarmIntent.putExtra("alarm_id", id);
		alarmIntent.putExtra("alarmRepeatExtra", alarmRepeatDays);

		PendingIntent pendingAlarmIntent = PendingIntent.getService(context,
				id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Any value other than "1" repeats every day from calSet's time, while "1" fires once.
		if (!alarmRepeatDays.equals("1")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					calSet.getTimeInMillis(), repeatInterval, pendingAlarmIntent);

		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calSet
					.getTimeInMillis(), pendingAlarmIntent);
		}
    }

}
