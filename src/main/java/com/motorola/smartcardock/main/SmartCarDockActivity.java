/*
 * Runs the car-dock screen and tracks the dock state while it lives. onCreate registers a receiver
 * for dock broadcasts and builds the settings helper and a day/night updater that starts
 * requesting location at once. onResume and onPause raise and clear the app-status flag in the
 * settings helper. onDestroy clears that flag, unregisters the receiver and stops location
 * updates. The receiver records when a car-dock event arrives, and on a later undock event it
 * closes the activity.
 */
package com.motorola.smartcardock.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.settings.SmartCardockSettingActivity;
import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

public class SmartCarDockActivity extends Activity {

    private static final boolean DEBUG = true;
    private static final String TAG = "SmartCarDockActivity";

    /**
     * Both menu ids are based on Menu.FIRST so they are distinct and onOptionsItemSelected can
     * switch on them.
     */
    private static final int MENU_CARDOCK_PREFERENCES = Menu.FIRST;
    private static final int MENU_CARDOCK_EXIT = Menu.FIRST + 1;

    /**
     * Compared against Intent.EXTRA_DOCK_STATE. DOCKED_NONE is also the fallback when the
     * broadcast carries no state extra.
     */
    static final int DOCKED_NONE = Intent.EXTRA_DOCK_STATE_UNDOCKED;
    static final int DOCKED_CAR = Intent.EXTRA_DOCK_STATE_CAR;

    protected SmartCarDockSettingUtil mSettingUtil;
    private DockEventReceiver mDockEventReceiver;
    private IntentFilter mDockEventFilter;
    /**
     * Static, so it is shared by every instance of this activity and each onCreate replaces it.
     * onDestroy stops whichever updater was assigned last.
     */
    private static SmartCarDockDayNightTimeUpdate mDayNightUpdater;

    /**
     * Set by the receiver when a car-dock event arrives and reset in onDestroy. An undock event
     * closes the activity only while this is true.
     */
    public boolean isLaunchedByCarDockHW = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register dock car event receiver to receive dock car change
        mDockEventReceiver = new DockEventReceiver(); 
        mDockEventFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        // Registered in onCreate and unregistered in onDestroy, so dock events are handled for the
        // whole lifetime, including while paused.
        registerReceiver(mDockEventReceiver, mDockEventFilter);
        mSettingUtil = new SmartCarDockSettingUtil(this);
        // Initialize and start getting location update, so that update will be 
        // received even if activity is not resumed
        mDayNightUpdater = new SmartCarDockDayNightTimeUpdate(this, mSettingUtil);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DEBUG) Log.d(TAG, "onResume()");
        // Marks the app as in the foreground. onPause clears it, so the flag is true only between
        // resume and pause.
        mSettingUtil.setAppStatus(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (DEBUG) Log.d(TAG, "onPause() ");
        mSettingUtil.setAppStatus(false);
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy()");

        super.onDestroy();

        // Make sure AppStatus is cleared when the Activity is destroyed
        mSettingUtil.setAppStatus(false);

        // Must pair with the single registerReceiver in onCreate. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mDockEventReceiver);

        if (DEBUG) Log.d(TAG,"onDestroy: RemoveUpdates for provider!");

        // RemoveUpdates keeps a flag, so this call does nothing if the updater already stopped
        // itself after its first fix.
        mDayNightUpdater.RemoveUpdates();
        isLaunchedByCarDockHW = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both items use order 0, so they appear in the order they are added.
        menu.add(Menu.NONE, MENU_CARDOCK_PREFERENCES, 0, R.string.preferences).setIcon(
                R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, MENU_CARDOCK_EXIT, 0, R.string.exit).setIcon(R.drawable.ic_sm_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two known ids and false otherwise, so the framework goes on
        // handling unknown items.
        switch (item.getItemId()) {
        case MENU_CARDOCK_PREFERENCES: {
            final Intent settingIntent = new Intent();
            if (settingIntent != null) {
                settingIntent.setClass(this, SmartCardockSettingActivity.class);
                startActivity(settingIntent);
            } else {
                Toast.makeText(this, getString(R.string.preference_fail), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }
            break;
        case MENU_CARDOCK_EXIT: {
            // Launching the home screen and then finishing takes the user out of the car-dock
            // screen.
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            this.finish();
        }
            break;
        default:
            return false;
        }
        return true;
    }

    public class DockEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction())) {
                // A missing state extra reads as DOCKED_NONE, so it is handled as an undock.
                switch (intent.getIntExtra(Intent.EXTRA_DOCK_STATE, DOCKED_NONE)) {
                case DOCKED_NONE:
                    if (DEBUG) Log.d(TAG, "DOCKED_NONE");
                    // Example: if a DOCKED_CAR event came earlier, the flag is true and
                    // undocking finishes the activity. If the activity was opened without any
                    // dock event, undocking leaves it open.
                    if (isLaunchedByCarDockHW) {
                        finish();
                    }
                    break;
                case DOCKED_CAR:
                    if (DEBUG) Log.d(TAG, "DOCKED_CAR");
                    // Only records the event; the screen stays as it is until a later undock.
                    isLaunchedByCarDockHW = true;
                    break;
                default:
                    break;
                }
            }
        }
    }
}
