/*
 * Holds the favorite contacts (starred contacts with a phone number, sorted by name) for the
 * car-dock screens. One shared instance is initialized by the main screen and read by the
 * favorites screen; the list is loaded again when it is asked for after
 * FAVORITECONTACTS_UPDATE_TIME_FRAME_IN_MILLI_SEC. Initializing or releasing twice is harmless.
 */
package com.motorola.smartcardock.phone;

import android.content.Context;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.util.Pair;

import com.motorola.smartcardock.utility.SmartCarDockConstants;

import java.util.ArrayList;
import java.util.List;

public class FavoriteContactsInterface implements SmartCarDockConstants {
    private static final String TAG = "FavoriteContactsInterface";

    private static FavoriteContactsInterface sInstance = null;

    private Context mContext = null;
    private int mQueryState = QUERY_STATE_UNINITIALISED;
    private long mLastQueryTime = 0;
    /** Each favorite as its name (first) and phone number (second) **/
    private List<Pair<String, String>> mFavorites = new ArrayList<Pair<String, String>>();

    public static synchronized FavoriteContactsInterface getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteContactsInterface();
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        if (mQueryState == QUERY_STATE_UNINITIALISED) {
            loadFavorites();
        }
    }

    public void deinitialize() {
        mFavorites = new ArrayList<Pair<String, String>>();
        mContext = null;
        mQueryState = QUERY_STATE_UNINITIALISED;
    }

    public List<Pair<String, String>> getFavoriteContacts() {
        if (mContext != null && SystemClock.elapsedRealtime() - mLastQueryTime
                > FAVORITECONTACTS_UPDATE_TIME_FRAME_IN_MILLI_SEC) {
            loadFavorites();
        }
        return mFavorites;
    }

    private void loadFavorites() {
        mQueryState = QUERY_STATE_STARTED;
        mFavorites = SmartCarDockPagedListActivity.readEntries(
                mContext.getContentResolver().query(Phone.CONTENT_URI, new String[] {
                        Phone.DISPLAY_NAME, Phone.NUMBER
                }, Phone.STARRED + "=?", new String[] {
                        "1"
                }, Phone.DISPLAY_NAME + " ASC"));
        if (DEBUG) Log.d(TAG, "favorites loaded: " + mFavorites.size());
        mLastQueryTime = SystemClock.elapsedRealtime();
        mQueryState = QUERY_STATE_DONE;
    }
}
