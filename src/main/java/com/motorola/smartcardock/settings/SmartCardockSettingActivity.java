/*
 * Shows and edits car dock settings on a preference screen backed by the GLOBAL_SETTINGS
 * preference file. createPreferenceHierarchy loads the preference layout and copies the stored
 * values into its widgets, and onPreferenceChange keeps summaries and the compass enabled state in
 * step while the user edits. Confirming the restore-default dialog wipes that file, rebuilds the
 * screen, broadcasts CLEAR_ALL_PREFERENCES and clears the per-app cust preference files. A picked
 * shortcut activity has its label, icon and component written to small files, and the next rebuild
 * reads the component back. A dock receiver lives from onCreate to onDestroy and closes the screen
 * when a car dock is removed.
 */
package com.motorola.smartcardock.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.utility.SmartCarDockDrawableUtil;
import com.motorola.smartcardock.utility.SmartCarDockFileUtil;
import com.motorola.smartcardock.utility.SmartCarDockSettingUtil;

public class SmartCardockSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "CardockSettings";

    /**
     * Static and not final, so it is one switch for every instance; it gates the verbose logging
     * and starts out on.
     */
    private static boolean DEBUG = true;

    static Boolean checked = true;

    private SmartCarDockSettingUtil mSettingUtil;

    /**
     * Request code matched in onActivityResult to recognise a returned shortcut pick.
     */
    private static final int REQUEST_PICK_SHORTCUT = 1;

    /**
     * The label, package, class and icon of the picked activity are each kept in their own file;
     * only the package and class files are read back when the screen is built.
     */
    private static final String APP_NAME_FILE = "app_name.txt";

    private static final String APP_PACKAGE_FILE = "app_package.txt";

    private static final String APP_CLASS_FILE = "app_class.txt";

    private static final String APP_ICON_FILE = "app_icon.png";

    /**
     * Stored display mode parsed to an int and used both as the summary index and as the list's
     * value index.
     */
    private int mDisplayMode = 0;

    private int mSpeedUnit = 0;

    /**
     * Label of the saved shortcut activity, or the None string when none resolves.
     */
    private String mAppName;

    /**
     * Action of the broadcast sent after the user confirms a reset.
     */
    public static final String CLEAR_ALL_PREFERENCES = "com.motorola.smartcardock.clearallpreferences";

    /**
     * Inner (non-static) receiver, so it reads and writes the activity's isLaunchedByCarDockHW
     * flag and can call finish on it.
     */
    public class DockEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(Intent.ACTION_DOCK_EVENT)) {
                    // An event without a state extra counts as undocked.
                    int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE,
                            Intent.EXTRA_DOCK_STATE_UNDOCKED);

                    switch (state) {
                        // Desk docks of any kind leave the flag and the screen alone.
                        case Intent.EXTRA_DOCK_STATE_DESK:
                        case Intent.EXTRA_DOCK_STATE_LE_DESK:
                        case Intent.EXTRA_DOCK_STATE_HE_DESK:
                            break;
                        case Intent.EXTRA_DOCK_STATE_CAR:
                            isLaunchedByCarDockHW = true;
                            break;
                        case Intent.EXTRA_DOCK_STATE_UNDOCKED:

                            // The screen finishes only if a car dock was seen first. For example,
                            // undocking from a desk dock, or with no earlier car event, does
                            // nothing.
                            if (isLaunchedByCarDockHW) {
                                if (DEBUG)
                                    Log.d(TAG, "Disconnect CarDock HW, finished!");
                                finish();
                                isLaunchedByCarDockHW = false;
                            }
                            break;
                    }
                }
            }
        }
    }

    private CheckBoxPreference mShowDisclaimer;

    private CheckBoxPreference mDisableTTS;

    private CheckBoxPreference mShowCompass;

    private CheckBoxPreference mshowDirection;

    private IntentFilter mDockEventFilter;

    private DockEventReceiver mDockEventReceiver;

    private ListPreference mDspPref;

    private ListPreference mSpuPref;

    private AlertDialog mResetDialog = null;

    /**
     * Set by a car dock event and cleared on undock or destroy; it decides whether undocking
     * closes the screen.
     */
    private boolean isLaunchedByCarDockHW = false;

    /**
     * Reloaded from resources on every rebuild and indexed by the integer value of the matching
     * list preference.
     */
    private String[] mDspSummaries = null;

    private String[] mSpuSummaries = null;

    /**
     * Preference file names indexed by custom app position in clearAllPreferenceInformantionName.
     */
    private String[] preferenceFileName = {
            "cust0.txt",
            "cust1.txt",
            "cust2.txt"
            };

    /**
     * Updates dependent UI before the new value is saved: list summaries follow the chosen index,
     * and the compass option follows the direction checkbox.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        Log.d(TAG, "onPreferenceChange value=" + objValue);
        if (preference == mDspPref) {
            // List values arrive as strings. For example, "1" for display mode shows
            // mDspSummaries[1] as the summary.
            int value = Integer.parseInt((String) objValue);
            mDspPref.setSummary(mDspSummaries[value]);
        } else if (preference == mSpuPref) {
            int value = Integer.parseInt((String) objValue);
            mSpuPref.setSummary(mSpuSummaries[value]);
        } else if (preference == mshowDirection) {
            Boolean chk = (Boolean) objValue;
            // Keeps the same rule createPreferenceHierarchy applies at load: compass heading is
            // editable only while show direction is checked.
            mShowCompass.setEnabled(chk);
        }
        // Returning true accepts every change, so the preference framework persists the new value.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG)
            Log.d(TAG, "onCreate()");

        // Builds the screen from the stored values; it does not touch mSettingUtil, which is only
        // needed later by the reset path.
        createPreferenceHierarchy();

        mDockEventReceiver = new DockEventReceiver();
        mDockEventFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        // Paired with unregisterReceiver in onDestroy; without that pairing the registration would
        // outlive the activity.
        registerReceiver(mDockEventReceiver, mDockEventFilter);

        mSettingUtil = new SmartCarDockSettingUtil(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up affordance, which onOptionsItemSelected handles by finishing.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        unregisterReceiver(mDockEventReceiver);
        isLaunchedByCarDockHW = false;
        // Dismisses any reset dialog so it does not outlive the activity's window.
        if (mResetDialog != null) {
	    mResetDialog.dismiss();
	    mResetDialog = null;
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed; other items return false for default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private PreferenceScreen createPreferenceHierarchy() {
        // Read before preferences are added, so on the first call it can be null. removeAll
        // matters on later calls from the reset path, where it stops entries being added twice.
        PreferenceScreen root = this.getPreferenceScreen();
        if (root != null) {
            root.removeAll();
        }

        mDspSummaries = getResources().getStringArray(R.array.display_mode);

        mSpuSummaries = getResources().getStringArray(R.array.speed_unit);

        // Picks the layout by comparing the cust_one_pkg string with a fixed package name. The
        // later null checks exist because some options appear in only one of the two layouts.
        if (getString(R.string.cust_one_pkg).equals("com.motorola.smartcardock")) {
            addPreferencesFromResource(R.xml.settings);
        } else {
            addPreferencesFromResource(R.xml.settings_non_gms);
        }

        SharedPreferences prefs = getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS,
                Context.MODE_PRIVATE);

        // Set the title
        this.setTitle(R.string.setting_title);

        // Show disclaimer
        mShowDisclaimer = (CheckBoxPreference) findPreference(SmartCarDockSettingConstants.SHOW_DISCLAIMER);
        // Defaults to true when the key is absent, which is also the state right after a reset.
        boolean show = prefs.getBoolean(SmartCarDockSettingConstants.SHOW_DISCLAIMER, true);

        if (DEBUG)
            Log.d(TAG, "show disclaimer = " + show);
        mShowDisclaimer.setChecked(show);

        // Disable TTS
        mDisableTTS = (CheckBoxPreference) findPreference(SmartCarDockSettingConstants.DISABLE_TTS);

        // The TTS option may be absent from the loaded preferences
        if (mDisableTTS != null) {
            boolean disable = prefs.getBoolean(SmartCarDockSettingConstants.DISABLE_TTS, false);

            if (DEBUG)
                Log.d(TAG, "disable TTS = " + disable);

            mDisableTTS.setChecked(disable);
        }

        // Show direction
        mshowDirection = (CheckBoxPreference) findPreference(SmartCarDockSettingConstants.SHOW_SPEED_DIRECT);

        // The direction option may be absent from the loaded preferences
        if (mshowDirection != null) {
            show = prefs.getBoolean(SmartCarDockSettingConstants.SHOW_SPEED_DIRECT, true);

            if (DEBUG)
                Log.d(TAG, "show direction = " + show);

            mshowDirection.setChecked(show);
            mshowDirection.setOnPreferenceChangeListener(this);
        }

        mShowCompass = (CheckBoxPreference) findPreference(SmartCarDockSettingConstants.SHOW_COMPASS_HEADING);

        // Compass heading is enabled only while show direction is checked
        if (mShowCompass != null) {
            show = prefs.getBoolean(SmartCarDockSettingConstants.SHOW_COMPASS_HEADING, false);

            if (DEBUG)
                Log.d(TAG, "show compass heading = " + show);

            mShowCompass.setChecked(show);
            // mshowDirection must have been found for this line to run; the compass option starts
            // disabled when direction is unchecked.
            mShowCompass.setEnabled(mshowDirection.isChecked());
        }

        // Display Mode
        mDspPref = (ListPreference) findPreference(SmartCarDockSettingConstants.DISPLAY_MODE);
        // Unset display mode defaults to "2", so after a reset the summary and selection use index
        // 2.
        String displayModeValue = prefs.getString(SmartCarDockSettingConstants.DISPLAY_MODE, "2");
        mDisplayMode = Integer
                .parseInt(displayModeValue);

        if (mDspPref != null) {
            if (DEBUG)
                Log.d(TAG, "mode = " + mDspPref.getValue());

            if (DEBUG) {
                if (mDspSummaries != null)
                    Log.d(TAG, "mDspSummaries is not null");
            }

            mDspPref.setSummary(mDspSummaries[mDisplayMode]);
            // Selects the entry at the stored index, which assumes the list's entry values line up
            // with their positions.
            mDspPref.setValueIndex(mDisplayMode);
            mDspPref.setOnPreferenceChangeListener(this);
        }

        // Speed Unit. Its enabled state follows the display mode preference.
        mSpuPref = (ListPreference) findPreference(SmartCarDockSettingConstants.SPEED_UNIT);

        // The speed unit option may be absent from the loaded preferences
        if (mSpuPref != null) {
            String default_mode = getResources().getString(
                    R.string.default_speed_unit_value);
            // The unset default comes from a resource string rather than a literal, and it must
            // parse as an int that indexes mSpuSummaries.
            mSpeedUnit = Integer.parseInt(prefs.getString(
                    SmartCarDockSettingConstants.SPEED_UNIT,
                    default_mode));

            if (DEBUG)
                Log.d(TAG, "speed uint = " + mSpeedUnit);

            mSpuPref.setSummary(mSpuSummaries[mSpeedUnit]);
            mSpuPref.setValueIndex(mSpeedUnit);
            // Speed unit is enabled exactly when the display mode preference is enabled.
            mSpuPref.setEnabled(mDspPref.isEnabled());
            mSpuPref.setOnPreferenceChangeListener(this);
        }

        // read saved package names and activities for display purpose.
        String savedPackageName = SmartCarDockFileUtil.readStringFromFile(this,
                APP_PACKAGE_FILE);
        String savedClassName = SmartCarDockFileUtil.readStringFromFile(this,
                APP_CLASS_FILE);
        mAppName = null;
        // Both stored names must be non-null and non-empty before a lookup is attempted; otherwise
        // the None label is used.
        if (savedPackageName != null && savedClassName != null
                && savedPackageName.length() > 0
                && savedClassName.length() > 0) {
            PackageManager packageManager = getPackageManager();
            ComponentName component = new ComponentName(savedPackageName,savedClassName);
            try {
                ActivityInfo activityInfo = packageManager.getActivityInfo(component, 0 /* no flags */);
                // The label, styled or plain, is taken as a String; loadLabel itself falls back to
                // the activity's name when it has no label.
                mAppName = activityInfo.loadLabel(packageManager).toString();
                if (mAppName == null) {
                    mAppName = activityInfo.name;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Also covers a saved component that no longer resolves, since NameNotFoundException
        // leaves mAppName null.
        if (mAppName == null) {
            mAppName = getString(R.string.None);
        }

        // Both callers ignore this value.
        return root;
    }

    /**
     * Only the restore-default key opens a dialog. handled starts true, so every click that does
     * not throw reports itself as consumed.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        boolean handled = true;
        String key = preference.getKey();
        try {
            if (SmartCarDockSettingConstants.RESTORE_DEFAULT.equals(key)) {
                // The dialog is built once and reused on later clicks until onDestroy drops it.
                if (mResetDialog == null) {
                    if(DEBUG)
                        Log.d(TAG, "mResetDialog is null, create it.");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.reset_title))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(getResources().getString(R.string.reset_message))
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences prefs = getSharedPreferences(SmartCarDockSettingConstants.GLOBAL_SETTINGS, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            // commit writes synchronously, so the rebuild on the
                                            // next line already reads an empty file and shows
                                            // every default.
                                            editor.commit();
                                            // Rebuilds the widgets so the visible values match the
                                            // cleared file.
                                            createPreferenceHierarchy();

                                            Intent mClearIntent = new Intent(CLEAR_ALL_PREFERENCES);
                                            // Sent with no receiver permission, so any registered
                                            // receiver of this action gets it.
                                            sendBroadcast(mClearIntent, null);

                                            // Also wipes the per-app cust preference files, which
                                            // the global clear above does not touch.
                                            clearAllPreferenceInformantionName();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });

                    mResetDialog = builder.create();
                    mResetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (DEBUG)
                                Log.d(TAG, "mResetDialog onDismiss().");
                        }
                    });

                } else {
                    if (DEBUG)
                        Log.d(TAG, "mResetDialog created before.");
                }

                mResetDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and reported as not
            // handled.
            handled = false;
            Log.e(TAG, "Exception while onPreferenceTreeClick" + e + e.getMessage());
        }
        return handled;
    }

    /**
     * Stores the name, icon and component of the picked shortcut.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving earlier saved files as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_SHORTCUT:
                    // The returned intent's component names the picked activity; its package and
                    // class are what get saved.
                    ComponentName component = data.getComponent();
                    PackageManager packageManager = getPackageManager();
                    ActivityInfo activityInfo = null;

                    try {
                        activityInfo = packageManager.getActivityInfo(component,
                                0 /* no flags */);
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // If the component cannot be resolved, nothing is written and the previous
                    // pick stays saved.
                    if (activityInfo != null) {
                        String name = activityInfo.loadLabel(packageManager).toString();
                        if (name == null) {
                            name = activityInfo.name;
                        }

                        mAppName = name;

                        Drawable drawable = activityInfo.loadIcon(packageManager);

                        // The icon is scaled to 260 by 260 and converted to a bitmap before it is
                        // saved. A failure here is only logged, so the name and component are
                        // still written.
                        try {
                            // Resize icon for display.
                            SmartCarDockDrawableUtil.saveBitmapToFile(
                                    this,
                                    APP_ICON_FILE,
                                    SmartCarDockDrawableUtil.drawableToBitmap(SmartCarDockDrawableUtil.getResizedDrawable(
                                            drawable,
                                            260,
                                            260)));
                        } catch (Exception e) {
                            if (DEBUG)
                                Log.d(TAG, "IOException");
                            e.printStackTrace();
                        }

                        SmartCarDockFileUtil.writeStringToFile(this, APP_NAME_FILE, name);

                        // get package name and class name
                        String packageName = component.getPackageName();
                        String className = component.getClassName();

                        // These two files are what createPreferenceHierarchy reads to resolve the
                        // label on the next build.
                        SmartCarDockFileUtil.writeStringToFile(this,
                                APP_PACKAGE_FILE, packageName);
                        SmartCarDockFileUtil.writeStringToFile(this, APP_CLASS_FILE,
                                className);

                    }
                    break;
            }
        }
    }

    /**
     * Clears the stored preference information of each custom app in the
     * shared preference files named by preferenceFileName.
     */
    public void clearAllPreferenceInformantionName() {
        if (DEBUG)
            Log.d(TAG, ">>>>>>>>clearAllPreferenceInformantionName>>>>>>>>>");
        // Initialize the variable num_of_custom_apps
        int num_of_custom_apps = mSettingUtil.getNumOfCustomApps();
        // Use for loop to clear all the shared preference information
        for (int i = 0; i < num_of_custom_apps; i++) {
            Context context = getApplicationContext();
            // Position i maps to cust{i}.txt; for example, i = 1 opens "cust1.txt" through the
            // application context.
            SharedPreferences preference = context.getSharedPreferences(
                    preferenceFileName[i], Context.MODE_PRIVATE);
            // Edit the preference file
            SharedPreferences.Editor preferenceEditor = preference.edit();
            preferenceEditor.clear();
            // commit applies the clear synchronously before the next file is processed.
            preferenceEditor.commit();

        }

    }
}
