/*
 * Checks the two paged phone lists that the calling screen's top tiles open. Recent calls are
 * shown four to a page from the call log, with a number standing in for a missing name, and the
 * page lasts until resetPage. Favorites are loaded through the main screen, and the no-favorites
 * dialog shows until its box is cleared. Tapping an entry starts a call to its number.
 */
package com.motorola.smartcardock.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.main.SmartCarDockMainActivity;
import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SmartCarDockPhoneListTest extends CarDockTestBase {

    /** Opens the screen that a calling screen's tile starts. */
    private SmartCarDockPagedListActivity openFromTile(int tile) {
        // The calling screen is built fresh each time; its tile's started intent is then used to
        // build the list screen.
        SmartCarDockCallingMainActivity calling = Robolectric
                .buildActivity(SmartCarDockCallingMainActivity.class).setup().get();
        calling.findViewById(tile).performClick();
        Intent intent = nextStartedActivity();
        // Any component that is not the recent-calls class is treated as the favorites screen.
        Class<? extends SmartCarDockPagedListActivity> screen =
                intent.getComponent().getClassName().equals(SmartCarDockRecentActivity.class.getName())
                        ? SmartCarDockRecentActivity.class : SmartCarDockFavoriteActivity.class;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Joins the text of every visible list entry with commas, giving a compact view of the current
     * page such as "Ann,102,Cy,Di".
     */
    private static String shown(SmartCarDockPagedListActivity screen) {
        ViewGroup entries = (ViewGroup) screen.findViewById(R.id.list_entries);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < entries.getChildCount(); i++) {
            text.append(i > 0 ? "," : "").append(((TextView) entries.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void recentShowsTheCallLogInPagesOfFourAndATapCalls() {
        // Five call-log rows with a page size of four give two pages: four on the first and Ed
        // alone on the second.
        Rows calls = provide(CallLog.AUTHORITY, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER);
        // The second call has no cached name, so its entry shows the number 102 instead.
        calls.add("Ann", "101").add(null, "102").add("Cy", "103").add("Di", "104").add("Ed", "105");
        SmartCarDockPagedListActivity recent = openFromTile(R.id.top_left_icon);
        assertEquals("Ann,102,Cy,Di", shown(recent));
        // On the first page the previous button is disabled.
        assertFalse(recent.findViewById(R.id.list_previous).isEnabled());

        recent.findViewById(R.id.list_next).performClick();
        assertEquals("Ed", shown(recent));
        assertFalse("no next past the end", recent.findViewById(R.id.list_next).isEnabled());
        assertTrue(recent.findViewById(R.id.list_previous).isEnabled());

        ((ViewGroup) recent.findViewById(R.id.list_entries)).getChildAt(0).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tapped entry is the first on page two, Ed, so the call goes to tel:105.
        assertEquals("tel:105", call.getData().toString());

        // A freshly opened recent screen still shows page two, so the page is kept beyond a single
        // activity until the static resetPage is called.
        assertEquals("the page lasts", "Ed", shown(openFromTile(R.id.top_left_icon)));
        SmartCarDockRecentActivity.resetPage();
        assertEquals("Ann,102,Cy,Di", shown(openFromTile(R.id.top_left_icon)));
    }

    @Test
    public void favoritesShowTheStarredContactsOfTheMainScreen() {
        Rows contacts = provide(ContactsContract.AUTHORITY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER);
        contacts.add("Ann", "201").add("Bo", "202");
        // The main screen is built first because the favorites list shows the contacts it loads.
        Robolectric.buildActivity(SmartCarDockMainActivity.class).setup();
        SmartCarDockPagedListActivity favorites = openFromTile(R.id.top_right_icon);
        assertEquals("Ann,Bo", shown(favorites));
        // Two favorites fit on one page, so next stays disabled.
        assertFalse(favorites.findViewById(R.id.list_next).isEnabled());

        ((ViewGroup) favorites.findViewById(R.id.list_entries)).getChildAt(1).performClick();
        assertEquals("tel:202", nextStartedActivity().getData().toString());
        favorites.findViewById(R.id.list_back).performClick();
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void favoritesWithNoneTellHowToAddThemUntilTheBoxIsCleared() {
        Robolectric.buildActivity(SmartCarDockMainActivity.class).setup();
        // Clears recorded dialogs so the latest one comes from this open.
        ShadowAlertDialog.reset();
        openFromTile(R.id.top_right_icon);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_favorites_text),
                ((TextView) dialog.findViewById(R.id.TxtAddApp)).getText().toString());

        // Dismissing the dialog and setting SHOW_NO_FAVORITES_DIALOG to false in the default
        // preferences stops it from showing on the next open.
        new SmartCarDockSettingUtil(app).dismissAddAppDlg();
        app.getSharedPreferences("com.motorola.china.smartcardock_preferences", 0).edit()
                .putBoolean(SmartCarDockSettingUtil.SHOW_NO_FAVORITES_DIALOG, false).commit();
        ShadowAlertDialog.reset();
        openFromTile(R.id.top_right_icon);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
