/*
 * Shows the favorite contacts that the main screen's FavoriteContactsInterface holds; with none,
 * a dialog tells how to add them, until its "always show" box is cleared.
 */
package com.motorola.smartcardock.phone;

import android.os.Bundle;
import android.util.Pair;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.main.SmartCarDockMainActivity;
import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

import java.util.ArrayList;
import java.util.List;

public class SmartCarDockFavoriteActivity extends SmartCarDockPagedListActivity {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mItems.isEmpty() && mSettingUtil.whetherShowNoFavContactsDialog()) {
            mSettingUtil.showAddAppDlg(getString(R.string.favorites),
                    getString(R.string.no_favorites_text),
                    SmartCarDockSettingUtil.SHOW_NO_FAVORITES_DIALOG);
        }
    }

    @Override
    protected List<Pair<String, String>> loadItems() {
        // The main screen holds the favorites; without it there are none to show.
        FavoriteContactsInterface favorites = SmartCarDockMainActivity
                .getFavoriteContactsInterfaceInstance();
        if (favorites == null) {
            return new ArrayList<Pair<String, String>>();
        }
        return favorites.getFavoriteContacts();
    }
}
