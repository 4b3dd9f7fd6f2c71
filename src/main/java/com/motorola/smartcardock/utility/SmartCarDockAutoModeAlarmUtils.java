/*
 * Broadcasts a day-mode or night-mode intent whenever the automatic day/night mode reported by the
 * settings helper changes. startAutoModeAlarmService reads the current mode as a baseline and
 * registers a receiver for minute ticks, date changes and time sets. Each such event re-reads the
 * mode and broadcasts only when it differs from the last one seen. stopAutoModeAlarmService
 * unregisters that receiver, and start must run first because it creates the settings helper the
 * receiver relies on.
 */
package com.motorola.smartcardock.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class SmartCarDockAutoModeAlarmUtils {

	private static final String TAG = "SmartCarDockAutoModeAlarmUtils";
	private static final boolean DEBUG = true;
	public static final String DAY_MODE_ACTIVE_ACTION = "com.motorola.smartcardock.daymode";
	public static final String NIGHT_MODE_ACTIVE_ACTION = "com.motorola.smartcardock.nightmode";
	private ClockEventReceiver mClockEventReceiver = null;
	private IntentFilter mClockEventFilter = null;
	private Context mContext = null;
	private Intent mDayModeIntent = new Intent(DAY_MODE_ACTIVE_ACTION);
	private Intent mNightModeIntent = new Intent(NIGHT_MODE_ACTIVE_ACTION);
	private SmartCarDockSettingUtil mSettingUtil = null;
	/**
	 * Only a change of this value triggers a broadcast, so it must always hold the last mode that
	 * was seen.
	 */
	private int mLastMode = SmartCarDockSettingUtil.CARDOCK_DAY_MODE;

	public SmartCarDockAutoModeAlarmUtils(Context context) {
		mContext = context;
	}
	
	public void startAutoModeAlarmService() {
		if (DEBUG)
			Log.d(TAG, "startAutoModeAlarmService");

		if ( mContext != null ) {
			mSettingUtil = new SmartCarDockSettingUtil(mContext);
			// Seeding the baseline here means no intent is sent for the mode already in effect at
			// start, only for later changes.
			mLastMode = mSettingUtil.GetAutoDayNightMode();
			if (DEBUG)
				Log.d(TAG, "startAutoModeAlarmService --> mLastMode"+ mLastMode);
			mClockEventReceiver = new ClockEventReceiver();
			mClockEventFilter = new IntentFilter();
			mClockEventFilter.addAction(Intent.ACTION_TIME_TICK);
			mClockEventFilter.addAction(Intent.ACTION_DATE_CHANGED);
			mClockEventFilter.addAction("android.intent.action.TIME_SET");
			// The receiver is kept in a field so that stop can unregister the same instance.
			mContext.registerReceiver(mClockEventReceiver, mClockEventFilter);
		}
	}

	public void stopAutoModeAlarmService() {
		if (DEBUG)
			Log.d(TAG, "stopAutoModeAlarmService");
		if ( mContext != null) {
			if (mClockEventReceiver != null) {
				mContext.unregisterReceiver(mClockEventReceiver);
				// Clearing the field makes a second stop call a no-op instead of unregistering
				// twice.
				mClockEventReceiver = null;
			}
		}
	}
	

	private void checkAutoDayNightMode() {
		
		// While auto mode is off, mLastMode is not updated, so turning it back on compares against
		// the value seen before it was turned off.
		if (mSettingUtil.isCarDockDayNightAutoMode()) {
			int mode = mSettingUtil.GetAutoDayNightMode();
			if (mode != mLastMode) {
				mLastMode = mode;
				// Example: with mLastMode 0 and a new mode of 1, the night intent is sent and
				// mLastMode becomes 1; later ticks that still read 1 send nothing.
				boolean isDayMode = mode == SmartCarDockSettingUtil.CARDOCK_DAY_MODE;
				Intent modeIntent = isDayMode ? mDayModeIntent : mNightModeIntent;
				Log.d(TAG, "checkAutoDayNightMode --> sendBroadcast .. isDayMode:" + isDayMode);
				mContext.sendBroadcast(modeIntent);
			}
		}
	}

	public class ClockEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent gives a null action, which matches none of the checks below.
			String action = intent == null ? null : intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_DATE_CHANGED.equals(action)
					|| "android.intent.action.TIME_SET".equals(action)) {
				checkAutoDayNightMode();
			}
		}
	}

}
