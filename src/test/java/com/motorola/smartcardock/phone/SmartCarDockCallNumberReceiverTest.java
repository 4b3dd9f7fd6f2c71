/*
 * Checks how phone-state and outgoing-call broadcasts set the number that the call utilities
 * store. A ringing number is looked up in contacts and shown as name and type on the main screen's
 * status strip. An unknown number is shown formatted, a private one as the restricted text, and
 * idle clears the stored number. A ringing copy that lacks the number leaves the stored one as it
 * was.
 */
package com.motorola.smartcardock.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.main.SmartCarDockMainActivity;
import com.motorola.smartcardock.utility.SmartCarDockCallUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SmartCarDockCallNumberReceiverTest extends CarDockTestBase {

    /**
     * Sends one phone-state broadcast and idles the main looper so the receiver has run before the
     * caller asserts. A null number puts a null extra in the intent.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRingingCallersNumberBecomesTheContactsNameOnTheStatusStrip() {
        // One lookup row answers any number: name Alice, type mobile and a null label, so the
        // shown text uses the type's standard label.
        provide(ContactsContract.AUTHORITY, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL)
                .add("Alice", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
        SmartCarDockMainActivity main = Robolectric.buildActivity(SmartCarDockMainActivity.class)
                .setup().get();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The call state is set to off-hook after the ringing broadcast; the status strip shows
        // the caller only once this and the next idle have happened.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        // Name and type label joined by " - ", so Alice plus the mobile type gives "Alice -
        // Mobile".
        assertEquals("Alice - Mobile",
                ((TextView) main.findViewById(R.id.call_music_status_view)).getText().toString());
    }

    @Test
    public void anUnknownNumberShowsFormattedOrRestrictedAndIdleClearsIt() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // No contacts are provided here, so the name falls back to the number formatted by
        // PhoneNumberUtils.
        assertEquals(PhoneNumberUtils.formatNumber("5551234"), SmartCarDockCallUtil.getCurrentCallName(app));

        // This sentinel number maps to the restricted_number string instead of being formatted.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "PRIVATENUMBER");
        assertEquals(app.getString(R.string.restricted_number),
                SmartCarDockCallUtil.getCurrentCallName(app));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // After idle the stored number preference reads as null.
        assertNull(SmartCarDockCallUtil.getCurrentCallNumberPreference(app));
    }

    @Test
    public void aRingingCopyWithoutTheNumberKeepsTheStoredOne() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The same ringing state again but without EXTRA_INCOMING_NUMBER; the number stored from
        // the first broadcast must survive.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertEquals("5551234", SmartCarDockCallUtil.getCurrentCallNumberPreference(app));
    }

    @Test
    public void anOutgoingCallStoresTheDialledNumber() {
        // An outgoing call stores the number from EXTRA_PHONE_NUMBER.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000"));
        ShadowLooper.idleMainLooper();
        assertEquals("5550000", SmartCarDockCallUtil.getCurrentCallNumberPreference(app));
    }
}
