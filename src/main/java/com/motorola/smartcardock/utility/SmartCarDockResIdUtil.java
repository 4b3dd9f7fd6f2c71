/*
 * Picks the drawable id of a heading icon from a heading code and a day or night flag. The heading
 * constants double as indexes into two parallel arrays, one holding the day icons and the other
 * the night icons, so both arrays must keep the same order as the constants.
 */
package com.motorola.smartcardock.utility;

import android.util.Log;

import com.motorola.china.smartcardock.R;

public class SmartCarDockResIdUtil {
	private static final String TAG = "ResIdUtil";

	private static final int HeadingIconDay = R.drawable.home_direction_liveicon_day_xml;
	private static final int HeadingIconDayN = R.drawable.home_direction_liveicon_day_n_xml;
	private static final int HeadingIconDayS = R.drawable.home_direction_liveicon_day_s_xml;
	private static final int HeadingIconDayE = R.drawable.home_direction_liveicon_day_e_xml;
	private static final int HeadingIconDayW = R.drawable.home_direction_liveicon_day_w_xml;
	private static final int HeadingIconDayNE = R.drawable.home_direction_liveicon_day_ne_xml;
	private static final int HeadingIconDayNW = R.drawable.home_direction_liveicon_day_nw_xml;
	private static final int HeadingIconDaySE = R.drawable.home_direction_liveicon_day_se_xml;
	private static final int HeadingIconDaySW = R.drawable.home_direction_liveicon_day_sw_xml;

	private static final int HeadingIconNight = R.drawable.home_direction_liveicon_night_xml;
	private static final int HeadingIconNightN = R.drawable.home_direction_liveicon_night_n_xml;
	private static final int HeadingIconNightS = R.drawable.home_direction_liveicon_night_s_xml;
	private static final int HeadingIconNightE = R.drawable.home_direction_liveicon_night_e_xml;
	private static final int HeadingIconNightW = R.drawable.home_direction_liveicon_night_w_xml;
	private static final int HeadingIconNightNE = R.drawable.home_direction_liveicon_night_ne_xml;
	private static final int HeadingIconNightNW = R.drawable.home_direction_liveicon_night_nw_xml;
	private static final int HeadingIconNightSE = R.drawable.home_direction_liveicon_night_se_xml;
	private static final int HeadingIconNightSW = R.drawable.home_direction_liveicon_night_sw_xml;

	/**
	 * Heading values, used as indices into the icon arrays
	 * */
	public static final int HeadingInvalid = 0;
	public static final int HeadingN = 1;
	public static final int HeadingNE = 2;
	public static final int HeadingE = 3;
	public static final int HeadingSE = 4;
	public static final int HeadingS = 5;
	public static final int HeadingSW = 6;
	public static final int HeadingW = 7;
	public static final int HeadingNW = 8;

	/**
	 * Holds the day icons; entry i must match heading constant i.
	 */
	private static final int[] HeadingIconsDay = {
		HeadingIconDay, HeadingIconDayN, HeadingIconDayNE, HeadingIconDayE, HeadingIconDaySE,
		HeadingIconDayS, HeadingIconDaySW, HeadingIconDayW, HeadingIconDayNW
	};

	/**
	 * Holds the night icons, in the same order as the day array.
	 */
	private static final int[] HeadingIconsNight = {
		HeadingIconNight, HeadingIconNightN, HeadingIconNightNE, HeadingIconNightE, HeadingIconNightSE,
		HeadingIconNightS, HeadingIconNightSW, HeadingIconNightW, HeadingIconNightNW
	};

	/**
	 * HeadingType must lie in 0..8, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException. Example: getHeadingIconId(HeadingSE, false) reads index 4 of
	 * the night array and returns the night SE icon.
	 */
	public static int getHeadingIconId(int HeadingType, boolean isDayMode) {
		Log.d(TAG, "getHeadingIconId: HeadingType" + HeadingType );
		return isDayMode ? HeadingIconsDay[HeadingType] : HeadingIconsNight[HeadingType] ;
	}
}
