/*
 * Checks the settings screen against the shared GLOBAL_SETTINGS preferences. Stored values appear
 * as summaries, and changes made through the preference listeners are saved and read back by the
 * setting utilities. Restore-defaults changes nothing on cancel and resets values and custom-app
 * files on OK, then broadcasts a clear-all action. A picked shortcut is saved to files and read
 * back on the next build, and undocking from a car dock or the up button closes the screen.
 */
package com.motorola.smartcardock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.utility.SmartCarDockFileUtil;
import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

public class SmartCardockSettingActivityTest extends CarDockTestBase {

    /**
     * The same preference file the settings utilities read, so values written here reach the
     * screen and the other way round.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS,
                Context.MODE_PRIVATE);
    }

    private SmartCardockSettingActivity start() {
        return Robolectric.buildActivity(SmartCardockSettingActivity.class).setup().get();
    }

    /**
     * Mimics a user's pick: the value is stored only when the change listener accepts it, as the
     * framework does.
     */
    private static void choose(ListPreference preference, String value) {
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void showsTheStoredValuesAndKeepsTheChanges() {
        prefs().edit().putString("display_mode", "1").putString("speed_unit", "1")
                .putBoolean("show_speed_direct", false).commit();
        SmartCardockSettingActivity activity = start();
        ListPreference displayMode = (ListPreference) activity.findPreference("display_mode");
        ListPreference speedUnit = (ListPreference) activity.findPreference("speed_unit");
        CheckBoxPreference direction = (CheckBoxPreference) activity.findPreference("show_speed_direct");
        CheckBoxPreference compass = (CheckBoxPreference) activity.findPreference("show_compass_heading");
        // display_mode "1" shows as Night and speed_unit "1" as KM/H.
        assertEquals("Night", displayMode.getSummary());
        assertEquals("KM/H", speedUnit.getSummary());
        assertNotNull("the full set loads", activity.findPreference("disable_tts"));
        // The compass option stays disabled while show_speed_direct is false.
        assertFalse(compass.isEnabled());

        choose(displayMode, "0");
        assertEquals("Day", displayMode.getSummary());
        // Accepting a true value for the direction box enables the compass option.
        assertTrue(direction.getOnPreferenceChangeListener().onPreferenceChange(direction, true));
        assertTrue(compass.isEnabled());

        SmartCarDockSettingUtil settingUtil = new SmartCarDockSettingUtil(app);
        // The utilities read back what the screen stored: day mode and speed unit 1.
        assertEquals(SmartCarDockSettingUtil.CARDOCK_DAY_MODE, settingUtil.getCarDockDayNightMode());
        assertEquals(1, settingUtil.getSpeedUnit());
    }

    @Test
    public void restoreDefaultsClearsTheSettingsOnOkOnly() {
        prefs().edit().putString("display_mode", "1").commit();
        SmartCarDockSettingUtil settingUtil = new SmartCarDockSettingUtil(app);
        // One custom app and a matching cust0.txt preference file are seeded, so the OK path has a
        // custom file to empty.
        settingUtil.setNumOfCustomApps(1);
        app.getSharedPreferences("cust0.txt", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        SmartCardockSettingActivity activity = start();
        Preference restore = activity.findPreference("restore_default");

        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), restore);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves display_mode at "1".
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", prefs().getString("display_mode", null));

        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), restore);
        // OK resets display_mode to "2", shown as Auto, empties the custom-app file and sends
        // CLEAR_ALL_PREFERENCES as the first recorded broadcast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Auto", activity.findPreference("display_mode").getSummary());
        assertEquals("2", prefs().getString("display_mode", null));
        assertTrue(app.getSharedPreferences("cust0.txt", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SmartCardockSettingActivity.CLEAR_ALL_PREFERENCES, broadcast.getAction());
    }

    @Test
    public void aPickedShortcutIsSavedAndItsLabelResolvedOnTheNextBuild() throws Exception {
        ComponentName picked = new ComponentName("com.example.radio", "com.example.radio.Tuner");
        // The package manager must know the activity and its label for the result handler to
        // resolve the name.
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(picked);
        info.nonLocalizedLabel = "Tuner";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);

        // Request code 1 with RESULT_OK and the picked component stands in for the picker's reply.
        start().onActivityResult(1, Activity.RESULT_OK, new Intent().setComponent(picked));
        assertEquals("Tuner", SmartCarDockFileUtil.readStringFromFile(app, "app_name.txt"));
        assertEquals("com.example.radio", SmartCarDockFileUtil.readStringFromFile(app, "app_package.txt"));
        assertEquals("com.example.radio.Tuner", SmartCarDockFileUtil.readStringFromFile(app, "app_class.txt"));
        // The icon is written to app_icon.png in the files directory; a non-empty file is all that
        // is checked.
        assertTrue(new File(app.getFilesDir(), "app_icon.png").length() > 0);

        // mAppName is private, so it is read by reflection from a newly built screen to show the
        // label is loaded from the saved files.
        Field appName = SmartCardockSettingActivity.class.getDeclaredField("mAppName");
        appName.setAccessible(true);
        assertEquals("Tuner", appName.get(start()));
    }

    @Test
    public void undockAfterACarDockEventAndTheUpButtonCloseTheScreen() {
        SmartCardockSettingActivity activity = start();
        // An undock counts only after a car dock event; the two broadcasts are sent in that order
        // before idling.
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        activity = start();
        // The up (home) item is handled and finishes the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
