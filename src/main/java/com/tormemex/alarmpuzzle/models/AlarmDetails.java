/*
 * Holds one alarm's settings as plain fields, each with a getter and setter, and checks no value.
 * DbManager returns lists of these objects. BackgroundService reads the time, repeat days and
 * active mode to schedule an alarm. AddAlarmService reads the ring mode, volume, crescendo,
 * ringtone and snooze values when the alarm rings.
 */
package com.tormemex.alarmpuzzle.models;

public class AlarmDetails {

    private int id;
    private String alarmName;

    /**
     * BackgroundService applies this as Calendar.HOUR_OF_DAY, so it is the 24-hour hour.
     */
    private int hour;
    private int minute;

    private int isSnooze;
    /**
     * Minutes. When snoozing, AddAlarmService adds this to the current time.
     */
    private int snoozeTime;
    /**
     * Starting snooze count. AddAlarmService uses it only when no count for this id is saved in
     * its preferences.
     */
    private int snoozeRepeat;

    private String alarmRepeatDays;
    /**
     * Compared, ignoring case, with "Ring Only" and "Vibrate Only". Any other non-null value both
     * rings and vibrates.
     */
    private String alarmRingMode;
    /**
     * The player gain is 1 - ln(100 - v)/ln(100), so 50 gives about 0.15.
     */
    private int alarmVolume;
    /**
     * A URI string. An empty value, or one whose media file is missing, plays the bundled default
     * tone.
     */
    private String alarmRingtone;

    private int dissmissMode;
    private int mathPuzzleLevel;

    /**
     * BackgroundService schedules only alarms whose value equals "Active", ignoring case.
     */
    private String activeMode;

    /**
     * When this is 1, the tone starts silent and rises in steps of 100 ms.
     */
    private int crescendo;
    /**
     * Multiplied by 600 steps of 100 ms each, so 2 fades in over about two minutes.
     */
    private int timeToMaxVolume;

    private String RingToneName;


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getAlarmName() {
        return alarmName;
    }
    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getHour() {
        return hour;
    }
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }
    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int isSnooze() {
        return isSnooze;
    }
    public void setSnooze(int isSnooze) {
        this.isSnooze = isSnooze;
    }

    public int getSnoozeTime() {
        return snoozeTime;
    }
    public void setSnoozeTime(int snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public int getSnoozeRepeat() {
        return snoozeRepeat;
    }
    public void setSnoozeRepeat(int snoozeRepeat) {
        this.snoozeRepeat = snoozeRepeat;
    }

    public String getAlarmRepeatDays() {
        return alarmRepeatDays;
    }
    public void setAlarmRepeatDays(String alarmRepeatDays) {
        this.alarmRepeatDays = alarmRepeatDays;
    }

    public String getAlarmRingMode() {
        return alarmRingMode;
    }
    public void setAlarmRingMode(String alarmRingMode) {
        this.alarmRingMode = alarmRingMode;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }
    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public String getAlarmRingtone() {
        return alarmRingtone;
    }
    public void setAlarmRingtone(String alarmRingtone) {
        this.alarmRingtone = alarmRingtone;
    }

    public int getDissmissMode() {
        return dissmissMode;
    }
    public void setDissmissMode(int dissmissMode) {
        this.dissmissMode = dissmissMode;
    }

    public String getActiveMode() {
        return activeMode;
    }
    public void setActiveMode(String activeMode) {
        this.activeMode = activeMode;
    }

    public int getCrescendo() {
        return crescendo;
    }
    public void setCrescendo(int crescendo) {
        this.crescendo = crescendo;
    }

    public int getTimeToMaxVolume() {
        return timeToMaxVolume;
    }
    public void setTimeToMaxVolume(int timeToMaxVolume) {
        this.timeToMaxVolume = timeToMaxVolume;
    }

    public String getRingToneName() {
        return RingToneName;
    }
    public void setRingToneName(String ringToneName) {
        RingToneName = ringToneName;
    }

    public int getMathPuzzleLevel() {
        return mathPuzzleLevel;
    }
    public void setMathPuzzleLevel(int mathPuzzleLevel) {
        this.mathPuzzleLevel = mathPuzzleLevel;
    }


}
