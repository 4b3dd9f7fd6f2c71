/*
 * What the tests share: the host's state that a test sets (permissions, installed apps, the time
 * of day, content providers for contacts and the call log) and the shared instances that live
 * across tests in one sandbox, dropped before each test.
 */
package com.motorola.smartcardock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;

import com.motorola.smartcardock.phone.FavoriteContactsInterface;
import com.motorola.smartcardock.phone.SmartCarDockFavoriteActivity;
import com.motorola.smartcardock.phone.SmartCarDockRecentActivity;
import com.motorola.smartcardock.utility.SmartCarDockMusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public abstract class CarDockTestBase {

    /**
     * Read when each test's instance is built, before any setLocalTime call, so tearDownHost can
     * put the process-wide default zone back for the next test.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission that the app's manifest requests, so permission checks in the
        // code under test pass without prompting.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Background work runs at once; its result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDownHost() {
        // The default time zone is global to the sandbox, so it is restored first; the calls after
        // it drop static instances and paging state so the next test does not inherit them.
        TimeZone.setDefault(mTimeZone);
        SmartCarDockMusicUtils.getInstace(app).cleanUp();
        FavoriteContactsInterface.releaseInstance();
        SmartCarDockRecentActivity.resetPage();
        SmartCarDockFavoriteActivity.resetPage();
    }

    /** Moves the default time zone so that the wall clock's local time is the given one. */
    protected static void setLocalTime(int hour, int minute) {
        // Computes the offset from UTC, in minutes, that makes the local time equal hour:minute;
        // seconds are ignored.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The remainder can be negative in Java, so adding 2160 (1440 + 720) keeps it non-negative
        // and centres the result in [-720, 719]. For example, at UTC 10:30 (now 630) a target of
        // 3:00 gives 180 - 630 = -450, then (-450 + 2160) % 1440 = 270, then 270 - 720 = -450,
        // which is GMT-07:30.
        int offset = ((hour * 60 + minute - now) % 1440 + 2160) % 1440 - 720;
        // Builds a custom zone ID such as "GMT+01:30" or "GMT-07:30", with hours and minutes taken
        // from the absolute offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /**
     * Registers the activity and a MAIN/LAUNCHER intent filter for it, so package manager queries
     * for launcher activities find this package.
     */
    protected void installLauncherApp(String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    protected Intent nextStartedActivity() {
        // Pops the oldest intent passed to startActivity; each call consumes one, and null means
        // none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static int imageResId(ImageView view) {
        // Returns the resource ID the view's drawable was created from, so tests can compare it
        // with an R.drawable constant.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static Rows provide(String authority, String... columns) {
        // Registers a Rows provider under the authority, so resolver queries for that authority
        // reach it; the columns are set afterwards and must be in place before the first query.
        Rows rows = Robolectric.setupContentProvider(Rows.class, authority);
        rows.columns = columns;
        return rows;
    }

    /** A content provider of the host that answers every query with the rows it holds. */
    public static class Rows extends ContentProvider {
        String[] columns;
        /**
         * Each row must have one value per column, or MatrixCursor.addRow rejects it with
         * IllegalArgumentException when the query runs.
         */
        final List<Object[]> rows = new ArrayList<Object[]>();

        /**
         * Returns this so that calls can be chained after provide.
         */
        public Rows add(Object... row) {
            rows.add(row);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The URI, projection, selection and sort order are all ignored; each query returns a
            // fresh cursor listing every row in the order it was added.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted and ignored: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
