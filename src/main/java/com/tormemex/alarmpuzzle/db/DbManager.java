/*
 * Reads and writes alarm settings rows in the table defined by DbHelper, mapping each row to and
 * from an AlarmDetails object. getInstance hands out one shared instance. Each write method opens
 * the writable database, runs one statement and closes the helper. The read methods run a query,
 * copy every row through cursorToAlarmDetails and close the cursor. Rows are addressed by their
 * _id value, which callers supply in the AlarmDetails object rather than letting SQLite assign it.
 */
package com.tormemex.alarmpuzzle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tormemex.alarmpuzzle.models.AlarmDetails;

import java.util.ArrayList;
import java.util.List;

public class DbManager{
	
	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static DbManager dbManager;
	private DbHelper dbHelper;
	/**
	 * Reassigned at the start of every public method, so no method depends on a value left by an
	 * earlier call.
	 */
	private SQLiteDatabase database;
	/**
	 * Projection order equals the table's column order, so cursorToAlarmDetails can read fields by
	 * index 0 to 16.
	 */
	private String[] allColumns = { DbHelper.COLUMN_ID, DbHelper.COLUMN_NAME, DbHelper.COLUMN_HOUR, DbHelper.COLUMN_MINUTE, DbHelper.COLUMN_SNOOZE,
									DbHelper.COLUMN_SNOOZE_TIME, DbHelper.COLUMN_SNOOZE_REPEAT, DbHelper.COLUMN_ALARM_REPEAT_DAYS, 
									DbHelper.COLUMN_ALARM_RING_MODE, DbHelper.COLUMN_ALARM_VOLUME, DbHelper.COLUMN_ALARM_RINGTONE, DbHelper.COLUMN_DISSMISS_MODE,
									DbHelper.COLUMN_ACTIVE_MODE, DbHelper.COLUMN_CRESCENDO, DbHelper.COLUMN_TIME_TO_MAX_VOLUME,
									DbHelper.COLUMN_RINGTONE_NAME, DbHelper.COLUMN_MATH_PUZZLE_LEVEL };
	
	private DbManager(Context context){
		dbHelper = new DbHelper(context);
	}
	
	/**
	 * Only the first call's context is used to build the helper; later calls return the same
	 * object whatever context they pass.
	 */
	public static DbManager getInstance(Context context){

		if(dbManager == null){
			dbManager = new DbManager(context);
			Log.d("tag", "db manager  created ");
		}
			return dbManager;
		
	}
	
	public void addAlarmDetails(AlarmDetails mAlarmDetails){
		
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The row id comes from the object, not from SQLite, so the caller chooses it. A duplicate
		// id makes the insert fail, which SQLiteDatabase.insert reports by returning -1, and that
		// result is not checked here.
		values.put(DbHelper.COLUMN_ID, mAlarmDetails.getId());
	    values.put(DbHelper.COLUMN_NAME, mAlarmDetails.getAlarmName());
	    values.put(DbHelper.COLUMN_HOUR, mAlarmDetails.getHour());
	    values.put(DbHelper.COLUMN_MINUTE, mAlarmDetails.getMinute());
	    values.put(DbHelper.COLUMN_SNOOZE, mAlarmDetails.isSnooze());
	    values.put(DbHelper.COLUMN_SNOOZE_TIME, mAlarmDetails.getSnoozeTime());
	    values.put(DbHelper.COLUMN_SNOOZE_REPEAT, mAlarmDetails.getSnoozeRepeat());
	    values.put(DbHelper.COLUMN_ALARM_REPEAT_DAYS, mAlarmDetails.getAlarmRepeatDays());
	    values.put(DbHelper.COLUMN_ALARM_RING_MODE, mAlarmDetails.getAlarmRingMode());
	    values.put(DbHelper.COLUMN_ALARM_VOLUME, mAlarmDetails.getAlarmVolume());
	    values.put(DbHelper.COLUMN_ALARM_RINGTONE, mAlarmDetails.getAlarmRingtone());
	    values.put(DbHelper.COLUMN_DISSMISS_MODE, mAlarmDetails.getDissmissMode());
	    values.put(DbHelper.COLUMN_ACTIVE_MODE, mAlarmDetails.getActiveMode());
	    values.put(DbHelper.COLUMN_CRESCENDO, mAlarmDetails.getCrescendo());
	    values.put(DbHelper.COLUMN_TIME_TO_MAX_VOLUME, mAlarmDetails.getTimeToMaxVolume());
	    values.put(DbHelper.COLUMN_RINGTONE_NAME, mAlarmDetails.getRingToneName());
	    values.put(DbHelper.COLUMN_MATH_PUZZLE_LEVEL, mAlarmDetails.getMathPuzzleLevel());

	    database.insert(DbHelper.TABLE_NAME, null, values);
	    
	    // Closing the helper closes the database opened above; the next call reopens it through
	    // getWritableDatabase.
	    dbHelper.close();
	}
	
	public void updateAlarmDetails(AlarmDetails mAlarmDetails, int id){
		
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id column is rewritten too, so if the object's id differs from the id argument the
		// row moves. For example, updating row 5 with an object whose id is 7 leaves it stored
		// under 7.
		values.put(DbHelper.COLUMN_ID, mAlarmDetails.getId());
	    values.put(DbHelper.COLUMN_NAME, mAlarmDetails.getAlarmName());
	    values.put(DbHelper.COLUMN_HOUR, mAlarmDetails.getHour());
	    values.put(DbHelper.COLUMN_MINUTE, mAlarmDetails.getMinute());
	    values.put(DbHelper.COLUMN_SNOOZE, mAlarmDetails.isSnooze());
	    values.put(DbHelper.COLUMN_SNOOZE_TIME, mAlarmDetails.getSnoozeTime());
	    values.put(DbHelper.COLUMN_SNOOZE_REPEAT, mAlarmDetails.getSnoozeRepeat());
	    values.put(DbHelper.COLUMN_ALARM_REPEAT_DAYS, mAlarmDetails.getAlarmRepeatDays());
	    values.put(DbHelper.COLUMN_ALARM_RING_MODE, mAlarmDetails.getAlarmRingMode());
	    values.put(DbHelper.COLUMN_ALARM_VOLUME, mAlarmDetails.getAlarmVolume());
	    values.put(DbHelper.COLUMN_ALARM_RINGTONE, mAlarmDetails.getAlarmRingtone());
	    values.put(DbHelper.COLUMN_DISSMISS_MODE, mAlarmDetails.getDissmissMode());
	    values.put(DbHelper.COLUMN_ACTIVE_MODE, mAlarmDetails.getActiveMode());
	    values.put(DbHelper.COLUMN_CRESCENDO, mAlarmDetails.getCrescendo());
	    values.put(DbHelper.COLUMN_TIME_TO_MAX_VOLUME, mAlarmDetails.getTimeToMaxVolume());
	    values.put(DbHelper.COLUMN_RINGTONE_NAME, mAlarmDetails.getRingToneName());
	    values.put(DbHelper.COLUMN_MATH_PUZZLE_LEVEL, mAlarmDetails.getMathPuzzleLevel());

        // Matches on the id argument; if no row has that id, nothing changes and no error is
        // raised.
        database.update(DbHelper.TABLE_NAME, values, DbHelper.COLUMN_ID + " = " + id, null);
	    dbHelper.close();
	}
	
	/**
	 * Changes only active_mode and leaves every other column as stored. getActiveAlarms selects
	 * rows whose value equals the exact text Active, so any other spelling or case makes the alarm
	 * count as inactive.
	 */
	public void updateActiveMode(String pActiveMode, int id){
		
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
	    values.put(DbHelper.COLUMN_ACTIVE_MODE, pActiveMode);
        database.update(DbHelper.TABLE_NAME, values, DbHelper.COLUMN_ID + " = " + id, null);
	    dbHelper.close();
	}
	
	public void deleteAlarmDetails(int id){
		
		database = dbHelper.getWritableDatabase();
		String deleteQuery = "delete from " + DbHelper.TABLE_NAME
								+ " where " + DbHelper.COLUMN_ID
								+ " = " + id;
		// Deleting an id that has no row removes nothing and does not fail.
		database.execSQL(deleteQuery);
		
		dbHelper.close();
	}
	
	public List<AlarmDetails> getAllAlarms() {

		database = dbHelper.getWritableDatabase();
		
		List<AlarmDetails> mListAlarmDetails = new ArrayList<AlarmDetails>();

	    Cursor cursor = database.query(DbHelper.TABLE_NAME,
	        allColumns, null, null, null, null, null);

	    // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
	    // runs and an empty list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      AlarmDetails mAlarmDetails = cursorToAlarmDetails(cursor);
	      mListAlarmDetails.add(mAlarmDetails);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
	    return mListAlarmDetails;
	}
	
	public List<AlarmDetails> getActiveAlarms() {
		
		database = dbHelper.getWritableDatabase();
		
		List<AlarmDetails> mListAlarmDetails = new ArrayList<AlarmDetails>();

	    // Compares with the literal 'Active' in SQL, and SQLite's default text comparison is case
	    // sensitive.
	    Cursor cursor = database.query(DbHelper.TABLE_NAME,
		        allColumns, DbHelper.COLUMN_ACTIVE_MODE + " = 'Active'", null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      AlarmDetails mAlarmDetails = cursorToAlarmDetails(cursor);
		      mListAlarmDetails.add(mAlarmDetails);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return mListAlarmDetails;
	}
	
	public List<AlarmDetails> getAlarmByAlarmId(int mId) {
		
		database = dbHelper.getWritableDatabase();
		
		List<AlarmDetails> mListAlarmDetails = new ArrayList<AlarmDetails>();
		
		// SELECT * returns columns in table-definition order, which matches allColumns, so the
		// same index-based mapping applies. With _id as primary key the list holds at most one
		// alarm and is empty when the id is unknown.
		Cursor cursor = database.rawQuery("SELECT * from alarm_details_table where " + 
										DbHelper.COLUMN_ID + " = " + mId, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmDetails mAlarmDetails = cursorToAlarmDetails(cursor);
			mListAlarmDetails.add(mAlarmDetails);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return mListAlarmDetails;
	}
	
	/**
	 * Reads by position, so a column added to the table must be appended in DbHelper, in
	 * allColumns and here at the same index. Null text columns such as alarm_ringtone come back as
	 * null.
	 */
	private AlarmDetails cursorToAlarmDetails(Cursor cursor) {
	    AlarmDetails mAlarmDetails = new AlarmDetails();
	    mAlarmDetails.setId(cursor.getInt(0));
	    mAlarmDetails.setAlarmName(cursor.getString(1));
	    mAlarmDetails.setHour(cursor.getInt(2));
	    mAlarmDetails.setMinute(cursor.getInt(3));
	    mAlarmDetails.setSnooze(cursor.getInt(4));
	    mAlarmDetails.setSnoozeTime(cursor.getInt(5));
	    mAlarmDetails.setSnoozeRepeat(cursor.getInt(6));
	    mAlarmDetails.setAlarmRepeatDays(cursor.getString(7));
	    mAlarmDetails.setAlarmRingMode(cursor.getString(8));
	    mAlarmDetails.setAlarmVolume(cursor.getInt(9));
	    mAlarmDetails.setAlarmRingtone(cursor.getString(10));
	    mAlarmDetails.setDissmissMode(cursor.getInt(11));
	    mAlarmDetails.setActiveMode(cursor.getString(12));
	    mAlarmDetails.setCrescendo(cursor.getInt(13));
	    mAlarmDetails.setTimeToMaxVolume(cursor.getInt(14));
	    mAlarmDetails.setRingToneName(cursor.getString(15));
	    mAlarmDetails.setMathPuzzleLevel(cursor.getInt(16));

	    return mAlarmDetails;
	}

}
