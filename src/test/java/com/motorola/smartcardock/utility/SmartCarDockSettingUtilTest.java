/*
 * Robolectric tests for SmartCarDockSettingUtil and two static helpers, SmartCarDockCallUtil and
 * SmartCarDockResIdUtil. Most tests write preference keys or secure settings directly, then read
 * them back through the util. Together they pin down its defaults, the day/night and speed-unit
 * rules, location-provider parsing, dialog text and checkbox storage, and phone-number checks. The
 * app context, local-time setter, launcher-app installer and started-activity reader all come from
 * CarDockTestBase.
 */
package com.motorola.smartcardock.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.settings.SmartCarDockSettingConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SmartCarDockSettingUtilTest extends CarDockTestBase {

    /**
     * Opens the same private GLOBAL_SETTINGS file the util reads, so writing a raw key such as
     * "speed_unit" here acts like a stored user choice.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS,
                Context.MODE_PRIVATE);
    }

    /**
     * On a fresh install the disclaimer, add-app and no-favourites dialogs and direct speed are
     * on, while TTS disabling, the top-view compass and the app status are off.
     */
    @Test
    public void flagsHaveTheirDefaultsAndTheCompassNeedsTheDirection() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        assertTrue(util.whetherShowDisclaimer());
        assertTrue(util.whetherShowAddApp());
        assertTrue(util.whetherShowNoFavContactsDialog());
        assertTrue(util.whetherShowDirectSpeed());
        assertFalse(util.whetherDisableTTS());
        assertFalse(util.whetherShowCompassInTopview());
        assertFalse(util.getAppStatus());

        // The compass needs both keys: it shows once show_compass_heading is true, and hides again
        // when show_speed_direct goes false even though the compass key stays true.
        prefs().edit().putBoolean("show_compass_heading", true).commit();
        assertTrue(util.whetherShowCompassInTopview());
        prefs().edit().putBoolean("show_speed_direct", false).commit();
        assertFalse(util.whetherShowCompassInTopview());
        util.enableTraffic(true);
        assertTrue(util.whetherShowTraffic());
        util.setAppStatus(true);
        assertTrue(util.getAppStatus());
    }

    @Test
    public void speedUnitIsResetOnlyWhenTheResourceDefaultChanges() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        prefs().edit().putString("speed_unit", "1").commit();
        // The first call treats the resource default as changed, so the stored "1" is replaced by
        // 0.
        util.setSpeedUnit();
        assertEquals(0, util.getSpeedUnit());
        prefs().edit().putString("speed_unit", "1").commit();
        // The resource default is now unchanged, so the same stored "1" survives and reads back as
        // 1.
        util.setSpeedUnit();
        assertEquals("the user's choice stays", 1, util.getSpeedUnit());
    }

    @Test
    public void dayNightAndAutoModeBySunriseAndSunset() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        assertTrue("auto by default", util.isCarDockDayNightAutoMode());
        // Sunrise is 06:30 and sunset 18:15. So 06:15 counts as night, 06:45 as day, 18:10 as day
        // and 18:20 as night.
        util.setDayNightTime(6, 30, 18, 15);
        setLocalTime(6, 15);
        assertFalse(util.checkCarDockDayMode());
        setLocalTime(6, 45);
        assertTrue(util.checkCarDockDayMode());
        setLocalTime(18, 10);
        assertTrue(util.checkCarDockDayMode());
        setLocalTime(18, 20);
        assertFalse(util.checkCarDockDayMode());
        // A second util reads 15 sunset minutes from SUN_SET_FILE, so the times are stored in
        // preferences rather than held by one instance.
        assertEquals(15, new SmartCarDockSettingUtil(app).getPreferenceSunRiseAndSunSetTime(
                SmartCarDockSettingUtil.SUN_SET_FILE, SmartCarDockSettingUtil.KEY_SUNSET_MINUTES));

        // Display mode "0" forces day even at 18:20 and turns auto off. Mode "1" forces night even
        // at noon.
        prefs().edit().putString("display_mode", "0").commit();
        assertTrue(util.checkCarDockDayMode());
        assertFalse(util.isCarDockDayNightAutoMode());
        setLocalTime(12, 0);
        prefs().edit().putString("display_mode", "1").commit();
        assertFalse(util.checkCarDockDayMode());
    }

    @Test
    public void customAppCountPackageCheckAndOrientation() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        assertEquals(0, util.getNumOfCustomApps());
        util.setNumOfCustomApps(2);
        assertEquals(2, util.getNumOfCustomApps());

        // checkPackage is false until a launcher activity exists for that package.
        assertFalse(util.checkPackage("com.example.radio"));
        installLauncherApp("com.example.radio", "com.example.radio.Tuner");
        assertTrue(util.checkPackage("com.example.radio"));

        // checkOrientation is true only under the landscape qualifier.
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(util.checkOrientation());
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(util.checkOrientation());
    }

    @Test
    public void gpsAndNetworkAreAllowedOnlyAsWholeItemsAndGpsToggles() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        // LOCATION_PROVIDERS_ALLOWED is a comma list. "agps" must not count as gps, so providers
        // match only as whole items.
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "agps,network");
        assertFalse(util.isGpsLocServOnBySetting());
        assertTrue(util.isNetworkLocServOnBySetting());

        // Toggling with gps absent appends ",gps" at the end and leaves the other items as they
        // were.
        util.toggleGpsLocServOnBySetting();
        assertEquals("agps,network,gps", Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        assertTrue(util.isLocServOnBySetting());

        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps,passive");
        // Toggling with gps present drops it together with one comma, leaving "network,passive".
        util.toggleGpsLocServOnBySetting();
        assertEquals("network,passive", Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        assertFalse(util.isGpsLocServOnBySetting());
    }

    @Test
    public void locationOffDialogOpensTheLocationSettings() {
        // An activity backs the util here because the dialog is shown from it.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new SmartCarDockSettingUtil(activity).handleLocServOff();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.to_enable_location_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handler before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStartedActivity().getAction());
    }

    @Test
    public void dialogsShowTheirTextAndStoreTheirCheckbox() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(activity);

        // A plain dialog shows the given message, and its positive button dismisses it.
        util.ShowDialog("Title", "Text");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // The third argument is the preference key. The checkbox starts checked, and pressing OK
        // after unchecking it stores false under "show_example".
        util.showAddAppDlg("Add", "How to add", "show_example");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How to add", ((TextView) dialog.findViewById(R.id.TxtAddApp)).getText().toString());
        CheckBox box = (CheckBox) dialog.findViewById(R.id.dlgAddAppCheckBox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("show_example", true));

        util.showDisclaimerDlg();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Disclaimer_title), shadowOf(dialog).getTitle().toString());
        ((CheckBox) dialog.findViewById(R.id.dlgDisclaCheckBox)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(util.whetherShowDisclaimer());
    }

    @Test
    public void phoneNumbersAreMessagableAfterTheirSeparatorsGo() {
        SmartCarDockSettingUtil util = new SmartCarDockSettingUtil(app);
        // Spaces, parentheses, dashes, dots, slashes and a leading "+" are dropped before the
        // digit check. "#" makes a number not messagable, and so does whitespace alone.
        assertTrue(util.isMessagableNumber("+1 (555) 123-4567"));
        assertTrue(util.isMessagableNumber("555.123/4567"));
        assertFalse(util.isMessagableNumber("555#123"));
        assertFalse(util.isMessagableNumber("   "));
        // An empty string is not a number, while leading zeros are allowed. Both null and
        // whitespace-only text count as empty.
        assertFalse(util.isNumber(""));
        assertTrue(util.isNumber("0123"));
        assertTrue(util.isEmpty(null));
        assertTrue(util.isEmpty(" \t"));
        assertFalse(util.isEmpty(" a "));
    }

    @Test
    public void onlyOffHookIsActiveAndOnlyRingingRings() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Idle is neither active nor ringing. RINGING is only ringing, and only OFFHOOK counts as
        // an active call.
        assertFalse(SmartCarDockCallUtil.isCallActive(app));
        assertFalse(SmartCarDockCallUtil.isCallRinging(app));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(SmartCarDockCallUtil.isCallActive(app));
        assertTrue(SmartCarDockCallUtil.isCallRinging(app));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(SmartCarDockCallUtil.isCallActive(app));
        assertFalse(SmartCarDockCallUtil.isCallRinging(app));
    }

    @Test
    public void headingIconsFollowTheHeadingAndTheMode() {
        // The boolean picks the day (true) or night (false) icon for the heading. An invalid
        // heading falls back to the plain day icon with no direction.
        assertEquals(R.drawable.home_direction_liveicon_night_se_xml,
                SmartCarDockResIdUtil.getHeadingIconId(SmartCarDockResIdUtil.HeadingSE, false));
        assertEquals(R.drawable.home_direction_liveicon_day_nw_xml,
                SmartCarDockResIdUtil.getHeadingIconId(SmartCarDockResIdUtil.HeadingNW, true));
        assertEquals(R.drawable.home_direction_liveicon_day_xml,
                SmartCarDockResIdUtil.getHeadingIconId(SmartCarDockResIdUtil.HeadingInvalid, true));
    }
}
