/*
 * Shows the call log, newest first, each call as its cached name or else its number.
 */
package com.motorola.smartcardock.phone;

import android.provider.CallLog.Calls;
import android.util.Pair;

import java.util.List;

public class SmartCarDockRecentActivity extends SmartCarDockPagedListActivity {

    private static int sPage = 0;

    public static void resetPage() {
        sPage = 0;
    }

    @Override
    protected int getPage() {
        return sPage;
    }

    @Override
    protected void setPage(int page) {
        sPage = page;
    }

    @Override
    protected List<Pair<String, String>> loadItems() {
        return readEntries(getContentResolver().query(Calls.CONTENT_URI, new String[] {
                Calls.CACHED_NAME, Calls.NUMBER
        }, null, null, Calls.DEFAULT_SORT_ORDER));
    }
}
