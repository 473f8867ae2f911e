/*
 * Reschedules every alarm whose mode is "Active", then stops. Each start reads all alarms from
 * DbManager. For each one it builds a Calendar for today at the stored hour and minute, with
 * seconds and milliseconds zeroed, and moves it a day ahead if that time has passed. It then
 * passes that Calendar, the id and the repeat days to FireAlarm.fireAlarm.
 */
package com.tormemex.alarmpuzzle.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormemex.alarmpuzzle.FireAlarm;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;

import java.util.Calendar;
import java.util.List;

public class BackgroundService extends Service {


	/*Member variable*/
    private Calendar calNow,calSet;
    
    private DbManager dbManager;
    
    private List<AlarmDetails> mAlarmList;
    
    private int id,hour,minutes;
    private String alarmRepeatDays,activeMode;
    
    

	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		//create dbManager
		dbManager = DbManager.getInstance(getApplicationContext());
		
		
		mAlarmList = dbManager.getAllAlarms();
		
			
			for (int i = 0; i < mAlarmList.size(); i++) {

				 id = mAlarmList.get(i).getId();
				
				 hour = mAlarmList.get(i).getHour();
				
				 minutes = mAlarmList.get(i).getMinute();

				 alarmRepeatDays = mAlarmList.get(i).getAlarmRepeatDays();

				 activeMode = mAlarmList.get(i).getActiveMode();


					if (activeMode.equalsIgnoreCase("Active")) {
						
						 calNow = Calendar.getInstance();
					     calSet = (Calendar) calNow.clone();

					     calSet.set(Calendar.HOUR_OF_DAY, hour);
					     calSet.set(Calendar.MINUTE, minutes);
					     calSet.set(Calendar.SECOND, 0);
					     calSet.set(Calendar.MILLISECOND, 0);

					     // For example, at 08:30:15 an alarm for 08:30 is already past, so it is
					     // set for 08:30 tomorrow.
					     if (calSet.before(calNow)) {
					          calSet.add(Calendar.DATE, 1);
					     }
					     
						FireAlarm.fireAlarm(getApplicationContext(), calSet, id, alarmRepeatDays);
					     
					     // Writes the same "Active" value back for this id.
					     dbManager.updateActiveMode("Active", id);
					}
				
				
			}
					
			stopSelf();
		
		
		return START_NOT_STICKY;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	

	
}
