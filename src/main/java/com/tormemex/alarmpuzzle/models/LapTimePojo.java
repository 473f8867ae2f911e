/*
 * Holds one lap entry as three strings (lapCouter, an hour-minute time and milliseconds), each
 * with a plain getter and setter. Nothing is parsed or checked.
 */
package com.tormemex.alarmpuzzle.models;

public class LapTimePojo {

	String lapCouter;
	String lapTimeHourMinutes;
	String lapMilliSeconds;
	
	
	public String getLapCouter() {
		return lapCouter;
	}
	public void setLapCouter(String lapCouter) {
		this.lapCouter = lapCouter;
	}
	public String getLapTimeHourMinutes() {
		return lapTimeHourMinutes;
	}
	public void setLapTimeHourMinutes(String lapTimeHourMinutes) {
		this.lapTimeHourMinutes = lapTimeHourMinutes;
	}
	public String getLapMilliSeconds() {
		return lapMilliSeconds;
	}
	public void setLapMilliSeconds(String lapMilliSeconds) {
		this.lapMilliSeconds = lapMilliSeconds;
	}
	
	
	
}
