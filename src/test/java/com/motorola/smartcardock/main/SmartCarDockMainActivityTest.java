/*
 * Drives the main car dock screen under Robolectric. Each test stores options in the global
 * preferences, sets up the host (time zone, running services, device model, installed apps, SIM,
 * call state, location), starts the activity, and checks the inflated layout, the views, and the
 * intents started. The helpers start and startController build the activity through setup and then
 * run a second of looper time. layoutOf tells which layout was inflated. Most tests store
 * show_disclaimer as false so that no disclaimer dialog is up; the disclaimer tests leave it
 * unset.
 */
package com.motorola.smartcardock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.settings.SmartCarDockSettingConstants;
import com.motorola.smartcardock.settings.SmartCardockSettingActivity;
import com.motorola.smartcardock.utility.SmartCarDockConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SmartCarDockMainActivityTest extends CarDockTestBase {

    /**
     * Each chain on this editor ends in commit, so the values are written before the activity
     * reads them at start.
     */
    private SharedPreferences.Editor settings() {
        return app.getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS,
                Context.MODE_PRIVATE).edit();
    }

    private SmartCarDockMainActivity start() {
        return startController().get();
    }

    private ActivityController<SmartCarDockMainActivity> startController() {
        ActivityController<SmartCarDockMainActivity> controller = Robolectric
                .buildActivity(SmartCarDockMainActivity.class).setup();
        // Runs the main looper's work that is due within one second of start, so delayed posts
        // scheduled at start have run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    private static Object layoutOf(SmartCarDockMainActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTag();
    }

    private void click(SmartCarDockMainActivity activity, int id) {
        // performClick runs the click listener at once, so any intent it starts is already queued
        // for nextStartedActivity.
        activity.findViewById(id).performClick();
    }

    @Test
    public void startShowsTheLayoutOfTheDisplayModeWithItsColours() {
        // display_mode is stored as a string; the assertions tie "0" to the day layout and colour
        // and "1" to the night ones.
        settings().putString("display_mode", "0").putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity day = start();
        TextView title = (TextView) day.findViewById(R.id.main_title);
        assertEquals("sm_main_new", layoutOf(day));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Car Dock", title.getText().toString());
        assertEquals(app.getResources().getColor(R.color.dayColor), title.getCurrentTextColor());

        settings().putString("display_mode", "1").commit();
        // A second activity is built with the new mode; the first one is left as it is.
        SmartCarDockMainActivity night = start();
        title = (TextView) night.findViewById(R.id.main_title);
        assertEquals("sm_main_new_night", layoutOf(night));
        assertEquals(app.getResources().getColor(R.color.nightColor), title.getCurrentTextColor());
    }

    @Test
    public void autoModeFollowsTheStoredSunriseAndSunsetAndTheClock() {
        // No display_mode is stored and no fix is given, so the layout follows the clock: noon
        // gives day and three in the morning gives night.
        settings().putBoolean("show_disclaimer", false).commit();
        setLocalTime(12, 0);
        assertEquals("sm_main_new", layoutOf(start()));
        setLocalTime(3, 0);
        assertEquals("sm_main_new_night", layoutOf(start()));
    }

    @Test
    public void navigationTileOpensTheRunningNavigationElseTheModelsMapApp() {
        settings().putBoolean("show_disclaimer", false).commit();
        // A running service whose component is the navigation service makes the tile open that
        // package's navigation activity.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("brut.googlemaps",
                "com.google.android.maps.driveabout.app.NavigationService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Arrays.asList(service));
        // The model name selects the fallback map app that is started once no navigation service
        // is running.
        ShadowBuild.setModel("XT889");
        SmartCarDockMainActivity activity = start();

        click(activity, R.id.top_left_icon);
        assertEquals(new ComponentName("brut.googlemaps",
                "com.google.android.maps.driveabout.app.NavigationActivity"),
                nextStartedActivity().getComponent());
        // The null shows that the tap started exactly one activity.
        assertNull(nextStartedActivity());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Arrays.<ActivityManager.RunningServiceInfo>asList());
        click(activity, R.id.top_left_icon);
        assertEquals(new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Splashy"),
                nextStartedActivity().getComponent());
    }

    @Test
    public void navigationTileToastsAMissingAppAndStartsNothingForAnUnlistedModel() {
        settings().putBoolean("show_disclaimer", false).commit();
        // With activity checks on, starting an activity that does not resolve fails, and the
        // screen reacts with the app-not-available toast.
        shadowOf(app).checkActivities(true);
        ShadowBuild.setModel("XT928");
        SmartCarDockMainActivity activity = start();
        click(activity, R.id.top_left_icon);
        assertEquals(app.getString(R.string.dialog_content_appnotavailable),
                ShadowToast.getTextOfLatestToast());

        ShadowBuild.setModel("Unlisted");
        // With checks off, any start would be recorded, so the null proves that an unlisted model
        // starts nothing.
        shadowOf(app).checkActivities(false);
        click(activity, R.id.top_left_icon);
        assertNull(nextStartedActivity());
    }

    @Test
    public void callingTileOpensTheCallingScreen() {
        settings().putBoolean("show_disclaimer", false).commit();
        click(start(), R.id.top_right_icon);
        assertEquals("com.motorola.smartcardock.phone.SmartCarDockCallingMainActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceSearchTileStartsTheVoiceSearchComponent() {
        settings().putBoolean("show_disclaimer", false).commit();
        click(start(), R.id.bottom_left_icon);
        // The component for the voice search tile comes from the cust_two_pkg and cust_two_cls
        // string resources.
        assertEquals(new ComponentName(app.getString(R.string.cust_two_pkg),
                app.getString(R.string.cust_two_cls)), nextStartedActivity().getComponent());
    }

    @Test
    public void musicTileOpensTheMusicScreenForItsPlayer() {
        settings().putBoolean("show_disclaimer", false).commit();
        // Installing this player's launcher activity makes the tile open the main music screen.
        installLauncherApp("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity");
        click(start(), R.id.bottom_right_icon);
        assertEquals("com.motorola.smartcardock.music.SmartCarDockMusicMainActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicTileOpensTheSimplerScreenForAnotherPlayerAndNothingWithoutOne() {
        settings().putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity activity = start();
        click(activity, R.id.bottom_right_icon);
        // With no player installed, the tap starts nothing.
        assertNull(nextStartedActivity());

        installLauncherApp("com.android.music", "com.android.music.MusicBrowserActivity");
        click(activity, R.id.bottom_right_icon);
        assertEquals("com.motorola.smartcardock.music.SmartCarDockMusicActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicTileOpensTheMusicScreenForTheCarriersSim() {
        settings().putBoolean("show_disclaimer", false).commit();
        // The SIM operator name alone, with no player installed, leads to the main music screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperatorName("Verizon");
        click(start(), R.id.bottom_right_icon);
        assertEquals("com.motorola.smartcardock.music.SmartCarDockMusicMainActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusStripShowsTheTrackAndATapOpensThePlayer() {
        settings().putString("display_mode", "0").putBoolean("show_disclaimer", false).commit();
        installLauncherApp("com.android.music", "com.android.music.MusicBrowserActivity");
        SmartCarDockMainActivity activity = start();
        // An artist of 400 characters is far wider than the status strip, so its marquee has to
        // scroll.
        char[] longArtist = new char[400];
        Arrays.fill(longArtist, 'A');
        app.sendBroadcast(new Intent(SmartCarDockConstants.MUSIC_META_CHANGED)
                .putExtra("artist", new String(longArtist)).putExtra("track", "Track")
                .putExtra("playing", true));
        ShadowLooper.idleMainLooper();

        ImageView icon = (ImageView) activity.findViewById(R.id.call_music_icon_view);
        TextView song = (TextView) activity.findViewById(R.id.call_music_status_view_song);
        assertEquals("- Track", song.getText().toString());
        assertEquals(View.VISIBLE, song.getVisibility());
        // A playing track shows the play icon, and the strip takes the title's place, so the title
        // turns INVISIBLE.
        assertEquals(R.drawable.ic_play_small, imageResId(icon));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_title).getVisibility());

        // A one-element array lets the anonymous listener keep the furthest horizontal scroll it
        // has seen.
        final int[] furthest = {0};
        activity.findViewById(R.id.status_scrollview).setOnScrollChangeListener(
                new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                        furthest[0] = Math.max(furthest[0], x);
                    }
                });
        // Three seconds of looper time let the marquee move, so furthest becomes positive.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("the marquee scrolls the long text", furthest[0] > 0);

        click(activity, R.id.call_music_status_view);
        // A tap on the strip opens the player that was installed above.
        assertEquals("com.android.music", nextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void statusStripShowsTheCallAndATapGoesToTheCallScreen() {
        settings().putString("display_mode", "1").putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity activity = start();
        // With no call and no track, the status strip is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.call_music_status_view).getVisibility());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_music_status_view).getVisibility());
        assertEquals(R.drawable.nm_ic_call_notif,
                imageResId((ImageView) activity.findViewById(R.id.call_music_icon_view)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_title).getVisibility());

        click(activity, R.id.status_hl_button);
        assertEquals("com.android.contacts.DialtactsActivity",
                nextStartedActivity().getComponent().getClassName());
    }

    private void allowGpsAndShowCompass(boolean showCompass) {
        // The secure list of allowed providers must include gps for the screen to follow GPS
        // fixes.
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
        settings().putString("display_mode", "0").putBoolean("show_disclaimer", false)
                .putBoolean("show_compass_heading", showCompass).commit();
    }

    private void driveWithBearing(float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setBearing(bearing);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void compassShowsTheHeadingOfGpsBearingsOnlyWithTheSetting() {
        allowGpsAndShowCompass(true);
        SmartCarDockMainActivity activity = start();
        // A bearing of 92° falls in the east sector, so the day compass shows its east icon; with
        // the setting off, the plain day icon stays.
        driveWithBearing(92);
        ImageView compass = (ImageView) activity.findViewById(R.id.compass_heading);
        assertEquals(R.drawable.home_direction_liveicon_day_e_xml, imageResId(compass));

        allowGpsAndShowCompass(false);
        activity = start();
        driveWithBearing(92);
        compass = (ImageView) activity.findViewById(R.id.compass_heading);
        assertEquals(R.drawable.home_direction_liveicon_day_xml, imageResId(compass));
    }

    @Test
    public void compassTellsTheFirstHeadingAfterTheSettingComesBack() {
        allowGpsAndShowCompass(true);
        ActivityController<SmartCarDockMainActivity> controller = startController();
        driveWithBearing(92);
        allowGpsAndShowCompass(false);
        // Pausing and resuming with the setting off, then again with it on, makes the activity
        // re-read the setting each time.
        controller.pause().resume();
        allowGpsAndShowCompass(true);
        controller.pause().resume();
        // The bearing is again 92°, the same sector as before the setting went off, yet the east
        // icon must still appear; the first heading after the setting returns is not dropped as
        // unchanged.
        driveWithBearing(92);
        ImageView compass = (ImageView) controller.get().findViewById(R.id.compass_heading);
        assertEquals(R.drawable.home_direction_liveicon_day_e_xml, imageResId(compass));
    }

    @Test
    public void clockTickAcrossSunriseSwitchesToTheDayLayout() {
        settings().putBoolean("show_disclaimer", false).commit();
        setLocalTime(3, 0);
        SmartCarDockMainActivity activity = start();
        assertEquals("sm_main_new_night", layoutOf(activity));

        setLocalTime(12, 0);
        // A time tick makes the activity check the clock again, and after the move to noon it
        // switches to the day layout in place.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals("sm_main_new", layoutOf(activity));
    }

    /** Starts in auto mode at the given local hour, with sunrise and sunset stored at those hours. */
    private SmartCarDockMainActivity startAt(int hour, String sunriseHour, String sunsetHour) {
        settings().putBoolean("show_disclaimer", false).commit();
        setLocalTime(hour, 0);
        // Sunrise and sunset are kept as hour strings, each under its own key in its own
        // preferences file.
        app.getSharedPreferences("sun_rise.txt", Context.MODE_PRIVATE).edit()
                .putString("key_sunrise_hour", sunriseHour).commit();
        app.getSharedPreferences("sun_set.txt", Context.MODE_PRIVATE).edit()
                .putString("key_sunset_hour", sunsetHour).commit();
        return start();
    }

    /** A fix on the equator at the longitude that the local time zone fits: sunrise near six. */
    private void fixOnTheEquatorOfThisZone() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(0);
        // The sun crosses one degree of longitude every four minutes (240000 ms), so the raw
        // offset divided by 240000 gives the matching longitude. For example, GMT+01:30 is 5400000
        // ms, which gives 22.5°.
        fix.setLongitude(java.util.TimeZone.getDefault().getRawOffset() / 240000.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLocationFixStoresSunriseAndSunsetAndSwitchesTheLayout() {
        // Noon, while the stored times say it is night.
        SmartCarDockMainActivity activity = startAt(12, "13", "14");
        // Stored hours of 13 and 14 put noon before sunrise, so the screen starts at night.
        assertEquals("sm_main_new_night", layoutOf(activity));

        fixOnTheEquatorOfThisZone();
        // The fix leads to a sunrise and sunset worked out for that place being stored, and noon
        // now falls in the day.
        assertEquals("sm_main_new", layoutOf(activity));
        int sunrise = Integer.parseInt(app.getSharedPreferences("sun_rise.txt",
                Context.MODE_PRIVATE).getString("key_sunrise_hour", null));
        // The stored hour may land on either side of six, so both 5 and 6 are accepted.
        assertTrue("sunrise at the equator is near six: " + sunrise, sunrise == 5 || sunrise == 6);
    }

    @Test
    public void firstLocationFixAfterSunsetSwitchesToTheNightLayout() {
        // Nine in the evening, while the stored times say it is day.
        SmartCarDockMainActivity activity = startAt(21, "5", "23");
        // Stored hours of 5 and 23 make nine in the evening count as day until the fix brings a
        // sunset near six in the evening.
        assertEquals("sm_main_new", layoutOf(activity));

        fixOnTheEquatorOfThisZone();
        assertEquals("sm_main_new_night", layoutOf(activity));
    }

    @Test
    public void disclaimerShowsOnStartAndAcceptStoresTheCheckbox() {
        // show_disclaimer is not stored here, so the disclaimer appears on start.
        SmartCarDockMainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.dlgDisclaCheckBox)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // reset clears the latest dialog, so a null afterwards means that no new dialog was built.
        ShadowAlertDialog.reset();
        activity.onNewIntent(new Intent());
        assertNull("not shown again once unchecked", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void disclaimerShowsAgainOnANewIntentAndCancelGoesHome() {
        SmartCarDockMainActivity activity = start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // With the box left at its default, a new intent shows the disclaimer again and dismisses
        // the first dialog.
        activity.onNewIntent(new Intent());
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        assertFalse(first.isShowing());

        // Cancelling the disclaimer instead of accepting it sends the user home.
        second.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void menuOpensPreferencesAndExitGoesHome() {
        settings().putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity activity = start();
        // Menu.FIRST opens the preferences and Menu.FIRST + 1 exits; clickMenuItem returns true
        // when the item is handled.
        assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST));
        assertEquals(SmartCardockSettingActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 1));
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undockAfterACarDockEventClosesTheScreen() {
        settings().putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity activity = start();
        // An undock with no car dock event seen before is ignored.
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        ShadowLooper.idleMainLooper();
        assertFalse("no dock event before", activity.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        ShadowLooper.idleMainLooper();
        // Once docked, back does not finish the activity.
        activity.onBackPressed();
        assertFalse("back moves a docked screen to the back", activity.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutADockEventFinishes() {
        settings().putBoolean("show_disclaimer", false).commit();
        SmartCarDockMainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyReleasesTheSharedFavorites() {
        settings().putBoolean("show_disclaimer", false).commit();
        ActivityController<SmartCarDockMainActivity> controller = startController();
        // The static favorites instance lives while the activity does and is released when the
        // activity is destroyed.
        assertNotNull(SmartCarDockMainActivity.getFavoriteContactsInterfaceInstance());
        controller.pause().stop().destroy();
        assertNull(SmartCarDockMainActivity.getFavoriteContactsInterfaceInstance());
    }
}
