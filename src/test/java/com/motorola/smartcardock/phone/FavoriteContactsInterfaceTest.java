/*
 * Checks the favorite-contacts singleton's loading rules. After its first initialize, a second
 * initialize does not reload. Once the update time frame has passed on the main looper it reloads
 * and picks up the newer row, and deinitialize may be called twice and leaves the list empty.
 */
package com.motorola.smartcardock.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;

import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.utility.SmartCarDockConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FavoriteContactsInterfaceTest extends CarDockTestBase {

    @Test
    public void favoritesLoadOnceAndAgainWhenOld() {
        // The contacts provider starts with one phone row, Ann; Bo is added only after the first
        // load.
        Rows contacts = provide(ContactsContract.AUTHORITY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER).add("Ann", "201");
        FavoriteContactsInterface favorites = FavoriteContactsInterface.getInstance();
        favorites.initialize(app);
        contacts.add("Bo", "202");
        favorites.initialize(app);
        // Bo is already in the provider here, so a count of 1 proves the second initialize skipped
        // the query.
        assertEquals("a second initialize does not load again", 1, favorites.getFavoriteContacts().size());

        // One millisecond past the update time frame is used so the refresh is due even if it is
        // scheduled exactly at the frame's end.
        ShadowLooper.idleMainLooper(SmartCarDockConstants.FAVORITECONTACTS_UPDATE_TIME_FRAME_IN_MILLI_SEC + 1,
                TimeUnit.MILLISECONDS);
        assertEquals(2, favorites.getFavoriteContacts().size());

        // Calling deinitialize twice checks that a repeat call does not fail.
        favorites.deinitialize();
        favorites.deinitialize();
        assertTrue(favorites.getFavoriteContacts().isEmpty());
    }
}
