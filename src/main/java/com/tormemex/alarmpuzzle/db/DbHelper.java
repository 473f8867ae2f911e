/*
 * Defines the single SQLite table that stores alarm settings and lets SQLiteOpenHelper create it
 * on first open and rebuild it on upgrade. The column name constants are shared with DbManager,
 * which reads rows by position, so the column order in the create statement is part of the
 * contract. Opening a database file stored under an older version runs onUpgrade, which drops
 * every stored alarm.
 */
package com.tormemex.alarmpuzzle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper{

	public static final String TABLE_NAME = "alarm_details_table";
	public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HOUR = "hour";
    public static final String COLUMN_MINUTE = "minute";
    public static final String COLUMN_SNOOZE = "snooze";
    public static final String COLUMN_SNOOZE_TIME = "snooze_time";
    public static final String COLUMN_SNOOZE_REPEAT = "snooze_repeat";
    public static final String COLUMN_ALARM_REPEAT_DAYS = "alarm_repeat_days";
    public static final String COLUMN_ALARM_RING_MODE = "alarm_ring_mode";
    public static final String COLUMN_ALARM_VOLUME = "alarm_volume";
    public static final String COLUMN_ALARM_RINGTONE = "alarm_ringtone";
    public static final String COLUMN_DISSMISS_MODE = "dissmiss_mode";
    public static final String COLUMN_ACTIVE_MODE = "active_mode";
    public static final String COLUMN_CRESCENDO = "crescendo";
    public static final String COLUMN_TIME_TO_MAX_VOLUME = "time_to_max_volume";
    public static final String COLUMN_RINGTONE_NAME = "ringtone_name";
    public static final String COLUMN_MATH_PUZZLE_LEVEL = "math_puzzle_level";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older
     * database file, and with the current onUpgrade that wipes all rows.
     */
    private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "alarm_details.db";
	/**
	 * Column order here must match DbManager.allColumns and the indices in cursorToAlarmDetails,
	 * which getAlarmByAlarmId also relies on through SELECT *. Columns marked not null make an
	 * insert fail when the value is missing, and _id is an integer primary key, so inserting an id
	 * that already exists is rejected.
	 */
	private static final String DATABASE_CREATE = "create table "
	      + TABLE_NAME + "(" + COLUMN_ID + " integer primary key, " 
	      + COLUMN_NAME + " text not null, " 
	      + COLUMN_HOUR + " integer not null, " 
	      + COLUMN_MINUTE + " integer not null," 
	      + COLUMN_SNOOZE + " integer, " 
	      + COLUMN_SNOOZE_TIME + " integer not null, " 
	      + COLUMN_SNOOZE_REPEAT + " integer not null, " 
	      + COLUMN_ALARM_REPEAT_DAYS + " text not null, "
	      + COLUMN_ALARM_RING_MODE + " text not null, "
	      + COLUMN_ALARM_VOLUME + " integer, "
	      + COLUMN_ALARM_RINGTONE + " text, "
	      + COLUMN_DISSMISS_MODE + " integer, "
	      + COLUMN_ACTIVE_MODE + " text, "
	      + COLUMN_CRESCENDO + " integer, "
	      + COLUMN_TIME_TO_MAX_VOLUME + " integer, "
	      + COLUMN_RINGTONE_NAME + " text not null, "
	      + COLUMN_MATH_PUZZLE_LEVEL + " integer " +
	      ");";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Called by SQLiteOpenHelper only when the database file has no table yet, and again from
		// onUpgrade after the drop.
		database.execSQL(DATABASE_CREATE);
		Log.d("tag", "table created ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper is built with version 2 and this runs only when the stored version is older,
		// so newVersion is always above 1 here. Every upgrade therefore drops the table and
		// recreates it empty rather than migrating rows.
		if (newVersion > 1) {
            Log.w(DbHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
	}

}
