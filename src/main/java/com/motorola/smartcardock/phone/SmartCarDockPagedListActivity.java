/*
 * Shows a list of phone entries, each a name and a number, NUM_PER_PAGE at a time, with previous,
 * next and back buttons; tapping an entry calls its number. Subclasses load the entries and keep
 * the page in a static field of their own, so it lasts until their resetPage.
 */
package com.motorola.smartcardock.phone;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.main.SmartCarDockActivity;
import com.motorola.smartcardock.utility.SmartCarDockConstants;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartCarDockPagedListActivity extends SmartCarDockActivity implements
        View.OnClickListener, SmartCarDockConstants {
    private static final String TAG = "SmartCarDockPagedListActivity";

    /** Each entry as its name (first) and phone number (second) **/
    protected List<Pair<String, String>> mItems;

    private LinearLayout mEntries;
    private View mPrevious;
    private View mNext;

    protected abstract List<Pair<String, String>> loadItems();

    protected abstract int getPage();

    protected abstract void setPage(int page);

    /**
     * Reads a cursor whose first column is a name and second a number; an entry without a name
     * shows its number.
     */
    static List<Pair<String, String>> readEntries(Cursor cursor) {
        List<Pair<String, String>> entries = new ArrayList<Pair<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                entries.add(Pair.create(TextUtils.isEmpty(name) ? number : name, number));
            }
            cursor.close();
        }
        return entries;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_phone_list);
        mEntries = (LinearLayout) findViewById(R.id.list_entries);
        mPrevious = findViewById(R.id.list_previous);
        mNext = findViewById(R.id.list_next);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);
        findViewById(R.id.list_back).setOnClickListener(this);
        mItems = loadItems();
        showPage();
    }

    private void showPage() {
        int color = mSettingUtil.checkCarDockDayMode() ? mSettingUtil.mDayColor
                : mSettingUtil.mNightColor;
        int first = getPage() * NUM_PER_PAGE;
        int end = Math.min(first + NUM_PER_PAGE, mItems.size());
        Log.d(TAG, "showPage " + getPage() + ": entries " + first + " to " + end);
        mEntries.removeAllViews();
        for (int i = first; i < end; i++) {
            TextView entry = new TextView(this);
            entry.setText(mItems.get(i).first);
            entry.setTag(mItems.get(i).second);
            entry.setTextSize(28);
            entry.setTextColor(color);
            entry.setOnClickListener(this);
            mEntries.addView(entry);
        }
        mPrevious.setEnabled(first > 0);
        mNext.setEnabled(end < mItems.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_previous:
                setPage(getPage() - 1);
                showPage();
                break;
            case R.id.list_next:
                setPage(getPage() + 1);
                showPage();
                break;
            case R.id.list_back:
                finish();
                break;
            default:
                startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", (String) v.getTag(), null)));
                break;
        }
    }
}
