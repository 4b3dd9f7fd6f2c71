/*
 * Asks for location once and turns the first fix into sunrise and sunset times plus a day/night
 * broadcast. The constructor picks the network provider, then GPS, then the passive provider, and
 * starts updates at once. On a fix it reads the four time values from the settings helper, stores
 * them back, broadcasts the day-mode or night-mode action, and then stops updates. In practice
 * only the first fix is used. RemoveUpdates can also be called from outside, and its flag makes
 * repeat calls harmless.
 */
package com.motorola.smartcardock.main;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

public class SmartCarDockDayNightTimeUpdate implements LocationListener {
    private static final boolean DEBUG = true;
    private static final String TAG = SmartCarDockDayNightTimeUpdate.class.getSimpleName();
    /**
     * Hold the most recent sunrise (start) and sunset (end) hour and minute values, refilled on
     * every fix.
     */
    private int mDayModeStartHour, mDayModeStartMinutes;
    private int mDayModeEndHour, mDayModeEndMinutes;

    private LocationManager mLocationManager;
    private SmartCarDockSettingUtil mSettingUtil;
    private Context mContext;
    /**
     * True once updates have been removed, so removeUpdates runs at most once per instance.
     */
    private boolean mRemoveUpdate = false;

    public SmartCarDockDayNightTimeUpdate(Context context, SmartCarDockSettingUtil settingutil) {

        mContext = context;
        mSettingUtil = settingutil;
        // get location provider
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // TODO: The following code need consider "permission denied" case.
        // Force provide as 60 seconds, is it too long or short?
        String provider = null;
        // Order of preference: network, then GPS. If neither is enabled, the passive provider only
        // receives fixes that other apps request.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            provider = LocationManager.PASSIVE_PROVIDER;
        }

        if (DEBUG) Log.d(TAG, "provider available is " + provider);
        // Minimum interval of 60 * 1000 = 60000 ms and minimum distance 0 m. With no Looper
        // argument, callbacks go to the constructing thread's looper.
        mLocationManager.requestLocationUpdates(provider, 60 * 1000, 0, this);
        mRemoveUpdate = false;
    }

    public void RemoveUpdates() {

        if (DEBUG)  Log.d(TAG,"RemoveUpdates");

        if (mRemoveUpdate == false) {
            if (DEBUG)  Log.d(TAG,"Not Remove update for provider,Remove it!");
            // Remove location update from Location Manager
            mLocationManager.removeUpdates(this);
            mRemoveUpdate = true;
            if (DEBUG)  Log.d(TAG,"Provider has been removed!");
        }
    }

    /**
     * Each call recomputes the times from the given fix, stores them and then stops updates, so
     * later fixes are not requested.
     */
    private void changeDayNightbyUpdateIcon(Location location) {
        // Get sunrise, sunset time from setting util
        mDayModeStartHour = mSettingUtil
                .getTime(location, "key_sunrise_hour");
        mDayModeStartMinutes = mSettingUtil.getTime(location,
                "key_sunrise_minutes");
        mDayModeEndHour = mSettingUtil.getTime(location, "key_sunset_hour");
        mDayModeEndMinutes = mSettingUtil.getTime(location,
                "key_sunset_minutes");

        if (DEBUG) Log.d(TAG, "onLocationChanged() sunrise = " + mDayModeStartHour + ":"
                + mDayModeStartMinutes);
        if (DEBUG) Log.d(TAG, "onLocationChanged() sunset = " + mDayModeEndHour + ":"
                + mDayModeEndMinutes);

        // Update day/night time to mSettingUtil
        mSettingUtil.setDayNightTime(mDayModeStartHour, mDayModeStartMinutes, mDayModeEndHour,
                mDayModeEndMinutes);

        // send day/night mode set action to carmode activity
        boolean isDaymode = mSettingUtil.checkCarDockDayMode();
        Intent intent = new Intent();
        if (isDaymode) {
            intent.setAction("com.motorola.smartcardock.daymode");
        } else {
            intent.setAction("com.motorola.smartcardock.nightmode");
        }
        // A plain broadcast with only an action string, delivered to any receiver registered
        // for it.
        mContext.sendBroadcast(intent);
        //Double check to make sure it will be removed
        RemoveUpdates();
    }

    // Update day/night time when the location changes
    @Override
    public void onLocationChanged(Location location) {
        if (DEBUG)  Log.d(TAG,"onLocationChanged ");
        // All the work for a fix happens here on the callback thread.
        changeDayNightbyUpdateIcon(location);
    }

    /**
     * A disabled provider is not swapped for another, so if no fix ever arrives no times are
     * computed.
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Provider is disabled, do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Provider enabled, do nothing - wait for next locationUpdate
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Nothing to do
    }

}
