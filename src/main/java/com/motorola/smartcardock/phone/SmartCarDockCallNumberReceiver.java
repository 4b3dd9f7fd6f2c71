/*
 * Stores the number of the current call for SmartCarDockCallUtil.getCurrentCallName: the incoming
 * number when the phone rings (a ringing broadcast without it keeps the stored one), the dialled
 * number of an outgoing call, and nothing once the phone is idle again.
 */
package com.motorola.smartcardock.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.smartcardock.utility.SmartCarDockCallUtil;

public class SmartCarDockCallNumberReceiver extends BroadcastReceiver {
    private static final String TAG = "SmartCarDockCallNumberReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive " + action);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            SmartCarDockCallUtil.setCurrentCallNumberPreference(context,
                    intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    && intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                SmartCarDockCallUtil.setCurrentCallNumberPreference(context,
                        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                SmartCarDockCallUtil.setCurrentCallNumberPreference(context, null);
            }
        }
    }
}
