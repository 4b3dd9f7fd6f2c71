/*
 * Turns the bearing of GPS fixes into the heading values of SmartCarDockResIdUtil and tells its
 * listener whenever the heading changes. Updates run only between enableDirectionChange and
 * disableDirectionChange, and the first heading after enableDirectionChange is always told. Each
 * heading covers a 45-degree sector centred on its direction, so a bearing of 350 or 10 degrees is
 * north; a fix without a bearing has no heading.
 */
package com.motorola.smartcardock.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.motorola.smartcardock.utility.SmartCarDockResIdUtil;

public class SmartCarDockDirectionProvider implements LocationListener {
    private static final boolean DEBUG = true;
    private static final String TAG = SmartCarDockDirectionProvider.class.getSimpleName();

    public interface onDirectionChangeListener {
        void onDirectionChanged(int direction);
    }

    private LocationManager mLocationManager;
    private onDirectionChangeListener mListener;
    private int mHeading = SmartCarDockResIdUtil.HeadingInvalid;

    public SmartCarDockDirectionProvider(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnDirectionChangeListener(onDirectionChangeListener listener) {
        mListener = listener;
    }

    public void enableDirectionChange() {
        if (DEBUG) Log.d(TAG, "enableDirectionChange");
        mHeading = SmartCarDockResIdUtil.HeadingInvalid;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    public void disableDirectionChange() {
        if (DEBUG) Log.d(TAG, "disableDirectionChange");
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        int heading = SmartCarDockResIdUtil.HeadingInvalid;
        if (location.hasBearing()) {
            // 22.5 degrees either side of a direction belong to it; N is sector 0 of eight.
            heading = SmartCarDockResIdUtil.HeadingN
                    + (int) (((location.getBearing() + 22.5f) % 360) / 45);
        }
        if (heading != mHeading) {
            mHeading = heading;
            if (mListener != null) {
                mListener.onDirectionChanged(heading);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
