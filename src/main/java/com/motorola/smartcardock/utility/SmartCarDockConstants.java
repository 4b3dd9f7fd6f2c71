/*
 * Shared constants for the dock app: debug flags, dock type codes, time values, contact request
 * codes and page sizes, query states, special caller numbers and broadcast action names.
 */
package com.motorola.smartcardock.utility;

public interface SmartCarDockConstants {

	public static final boolean DEBUG = true;
	public static final boolean VERBOSE = true;
	public static final boolean INFO = true;

	// Dock mode
	public static final int DOCKED_NONE = 0, DOCKED_DESK = 1, DOCKED_CAR = 2;

	public static final int INVALID = -1;
	public static final int HOUR_TO_MILLI_SEC_MULTIPLICATION_FACTOR = 60*60*1000;
	public static final int FAVORITECONTACTS_UPDATE_TIME_FRAME = 1;//In Hour
	/**
	 * Works out as 1 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	public static final int FAVORITECONTACTS_UPDATE_TIME_FRAME_IN_MILLI_SEC = FAVORITECONTACTS_UPDATE_TIME_FRAME * HOUR_TO_MILLI_SEC_MULTIPLICATION_FACTOR;

	/**
	 * Hours on a 24-hour clock: day runs from 6.0 to 18.0.
	 */
	public static final double DAY_MODE_START = 6.0;
	public static final double DAY_MODE_END = 18.0;
	// Request values for contacts to load
	public static final int REQUEST_PICK_CONTACT_0 = 0, REQUEST_PICK_CONTACT_1 = 1, REQUEST_PICK_CONTACT_2 = 2, REQUEST_PICK_CONTACT_3= 3;
	public static final int NUM_PANELS = 3;
	public static final int NUM_PER_PAGE= 4;

	/** Query states */
	public static final int QUERY_STATE_UNINITIALISED= 0;
	/**
	 * Query states move from 0 to 1 to 2.
	 */
	public static final int QUERY_STATE_STARTED = 1;
	public static final int QUERY_STATE_DONE = 2;

	/**
	 * Negative string codes used in place of a real number for unknown, private and payphone
	 * callers.
	 */
	public static final String UNKNOWN_NUMBER = "-1";
	public static final String PRIVATE_NUMBER = "-2";
	public static final String PAYPHONE_NUMBER = "-3";

	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	public static final String MUSIC_META_CHANGED = "com.android.music.metachanged";
	public static final String SMS_BODY_RECV_ACTION = "android.provider.Telephony.SMS_RECEIVED";

}
