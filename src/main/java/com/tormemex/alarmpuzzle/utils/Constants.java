/*
 * Shared constants: preference keys for the stored JSON config and puzzle selections, ad and
 * analytics identifiers, a duration, and the FROM_* codes that tell the ad logic which screen is
 * asking for an ad.
 */
package com.tormemex.alarmpuzzle.utils;

public interface Constants {

	int DURATION = 400;

	String ADMOB_ID = "ADMOB_AD_UNIT_ID_PLACEHOLDER";
	String FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER";
	String TORMEMEX_APP_ID = "TORMEMEX_APP_ID_PLACEHOLDER";

	/**
	 * Preference key whose value DisplayAddClass parses as a JSON array; only the first object's
	 * ad fields are read.
	 */
	public static final String CONFIG_FILE = "config_file";

	public static final String SELECTED_PUZZLE = "selected_puzzle";
	public static final String SELECTED_LEVEL_PUZZLE_MODE = "selected_level_from_Puzzle_Mode";
	public static final String SELECTED_LEVEL_FROM_ALARM_RECEIVER = "select_level_from_alarm_receiver";

	public static final String CARDS_PUZZLE_SELECTED_COUNTER = "cards_puzzle_counter";
	public static final String IMAGE_PUZZLE_SELECTED_COUNTER = "image_puzzle_counter";
	public static final String SHAKE_PUZZLE_SELECT_COUNTER = "shake_puzzle_counter";
	
	
	/**
	 * Passed as callFrom to DisplayAddClass.displayAdd; each picks one config field, and any other
	 * value yields no ad.
	 */
	public static final int FROM_APP_START = 0;
	public static final int FROM_DISMISS = 1;
	public static final int FROM_ACTIVATE = 2;
	public static final int FROM_SET_ALARM = 3;

}
