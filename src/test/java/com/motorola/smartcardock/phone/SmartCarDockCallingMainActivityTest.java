/*
 * Exercises the calling hub screen. It checks what each of its four tiles starts and that the
 * dialer tile starts a different activity during a call. It also checks the Bluetooth button's
 * toggle, its icon, its five-second lockout and the pairing screen, and the music status panel and
 * its tap to the player. The last check is that a night-mode broadcast swaps to the night layout
 * once the stored display_mode says night.
 */
package com.motorola.smartcardock.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.settings.SmartCarDockSettingConstants;
import com.motorola.smartcardock.utility.SmartCarDockConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SmartCarDockCallingMainActivityTest extends CarDockTestBase {

    /**
     * display_mode is committed before the activity is built so onCreate already sees it; "0"
     * yields the sm_calling_main layout and "1" the night layout sm_calling_main_nm. commit()
     * writes synchronously, which keeps that order.
     */
    private SmartCarDockCallingMainActivity start(String displayMode) {
        app.getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString("display_mode", displayMode).commit();
        return Robolectric.buildActivity(SmartCarDockCallingMainActivity.class).setup().get();
    }

    @Test
    public void tilesOpenTheirScreensAndBackFinishes() {
        SmartCarDockCallingMainActivity activity = start("0");
        // Top-left opens the recent-calls list and top-right the favorites list; the bottom tiles
        // start actions by name rather than components.
        activity.findViewById(R.id.top_left_icon).performClick();
        assertEquals(SmartCarDockRecentActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.top_right_icon).performClick();
        assertEquals(SmartCarDockFavoriteActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bottom_left_icon).performClick();
        assertEquals("com.android.phone.action.TOUCH_DIALER", nextStartedActivity().getAction());
        activity.findViewById(R.id.bottom_right_icon).performClick();
        assertEquals("com.android.contacts.action.LIST_CONTACTS", nextStartedActivity().getAction());

        // With a call off-hook, the bottom-left tile starts the contacts DialtactsActivity instead
        // of the touch-dialer action.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        activity.findViewById(R.id.bottom_left_icon).performClick();
        assertEquals("com.android.contacts.DialtactsActivity",
                nextStartedActivity().getComponent().getClassName());

        // The back button finishes the screen rather than starting anything.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothButtonTurnsTheAdapterOnAndOpensPairingWithNothingPaired() {
        SmartCarDockCallingMainActivity activity = start("0");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off so the first click has to turn it on.
        shadowOf(adapter).setEnabled(false);
        ImageButton button = (ImageButton) activity.findViewById(R.id.bluetooth_button);

        button.performClick();
        assertTrue(adapter.isEnabled());
        assertEquals(R.drawable.ic_bluetooth_on, imageResId(button));
        // Right after enabling, the button is disabled and the icon already shows on.
        assertFalse(button.isEnabled());
        // After five seconds of main-looper time the button is enabled again. With nothing paired,
        // the pairing settings screen has been started by then.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("com.android.settings.Settings$BluetoothSettingsActivity",
                nextStartedActivity().getComponent().getClassName());

        // A second click on an enabled adapter turns it off and sets the off icon.
        button.performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(R.drawable.ic_bluetooth_off, imageResId(button));
    }

    @Test
    public void bluetoothStateBroadcastsUpdateTheIcon() {
        // Night mode ("1") is used here, so the off state is expected as the night icon
        // nm_ic_bluetooth, not ic_bluetooth_off.
        SmartCarDockCallingMainActivity activity = start("1");
        ImageButton button = (ImageButton) activity.findViewById(R.id.bluetooth_button);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_bluetooth_on, imageResId(button));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.nm_ic_bluetooth, imageResId(button));
    }

    @Test
    public void statusPanelShowsTheTrackAndATapOpensThePlayer() {
        // A player must be installed for the tap on the status panel to start it.
        installLauncherApp("com.android.music", "com.android.music.MusicBrowserActivity");
        SmartCarDockCallingMainActivity activity = start("0");
        TextView title = (TextView) activity.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // With no music yet, the panel shows the "Calls" title.
        assertEquals("Calls", title.getText().toString());

        // A paused track still fills the panel: artist, "- Track" and the small pause icon, and
        // the title is hidden.
        app.sendBroadcast(new Intent(SmartCarDockConstants.PLAYSTATE_CHANGED)
                .putExtra("artist", "Artist").putExtra("track", "Track").putExtra("playing", false));
        ShadowLooper.idleMainLooper();
        assertEquals("Artist", ((TextView) activity.findViewById(R.id.callorplay_title_part1)).getText().toString());
        assertEquals("- Track", ((TextView) activity.findViewById(R.id.callorplay_title_part2)).getText().toString());
        assertEquals(R.drawable.ic_pause_small, imageResId((ImageView) activity.findViewById(R.id.callorplay_icon)));
        assertEquals(View.INVISIBLE, title.getVisibility());

        activity.findViewById(R.id.callorplay_title_lyt).performClick();
        assertEquals("com.android.music", nextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void modeBroadcastsSwitchTheLayoutWhenTheSettingsAgree() {
        SmartCarDockCallingMainActivity activity = start("0");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The root content view's tag identifies which layout is inflated.
        assertEquals("sm_calling_main", content.getChildAt(0).getTag());

        // The stored setting is changed before the broadcast is sent, so the setting and the
        // broadcast agree on night.
        app.getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString("display_mode", "1").commit();
        app.sendBroadcast(new Intent("com.motorola.smartcardock.nightmode"));
        ShadowLooper.idleMainLooper();
        assertEquals("sm_calling_main_nm", content.getChildAt(0).getTag());
        // After the switch, text uses nightColor and the back button shows its night inactive
        // drawable, so views are re-styled and not just swapped.
        assertEquals(app.getResources().getColor(R.color.nightColor),
                ((TextView) activity.findViewById(R.id.TextView01)).getCurrentTextColor());
        assertEquals(R.drawable.nm_ic_back_inactive,
                imageResId((ImageView) activity.findViewById(R.id.back_button)));
    }
}
