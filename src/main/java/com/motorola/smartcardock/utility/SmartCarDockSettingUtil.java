/*
 * Wraps this app's SharedPreferences and several platform services behind one helper that is built
 * per Context. The day/night display mode comes from the "display_mode" preference. In auto mode
 * it falls back to comparing the wall-clock time with sunrise and sunset hours and minutes, which
 * are cached in fields and stored as strings in two separate preference files. Other methods read
 * and write feature flags and manage three reusable AlertDialog instances held in fields. They
 * also read and rewrite the secure location-providers list, and keep a Bluetooth ImageButton's
 * image and enabled state in step with the default adapter. The constructor must run first,
 * because it opens the main preferences, loads the sunrise/sunset fields and resolves the two
 * colors.
 */
package com.motorola.smartcardock.utility;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.china.smartcardock.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Utility class to get and set car dock settings
 * Supports day/night configuration modes
 */


public class SmartCarDockSettingUtil {
	private static final String TAG = "SmartCarDockSettingUtil";
	/**
	 * Matches only ASCII digits, but "*" also accepts the empty string, so isNumber rejects empty
	 * input before matching.
	 */
	public static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]*");
	// Trace
	private static boolean DEBUG = true;
	private Context mContext = null;
    private SharedPreferences mPrefs = null;
    /**
     * Cached copies of the four stored sunrise/sunset values read by GetAutoDayNightMode;
     * setPreferenceSunRiseAndSunSetTime and setDayNightTime keep them in step with the files.
     */
    private int mDayModeStartHour;
    private int mDayModeStartMinutes;
    private int mDayModeEndHour; 
    private int mDayModeEndMinutes;
    /**
     * Resolved once in the constructor from resources, so later resource changes are not picked up
     * by an existing instance.
     */
    public int mDayColor;
    public int mNightColor;

    public static final String SHOW_NO_FAVORITES_DIALOG = "show_no_favorites_dialog";
    private static final String SHOW_ADDAPP ="show_addapp";
    private static final String SHOW_DISCLAIMER = "show_disclaimer";
    private static final String DISABLE_TTS = "disable_tts";
    private static final String SHOW_FAVSTATIONS="show_fav_stations";
    private static final String SHOW_TRAFFIC ="show_traffic";
    /**
     * Used both as the name of its own preference file and as the single int key inside it.
     */
    private static final String NUM_OF_CUSTOM_APPS="num_of_apps";

    /**
     * Replacement target in cleanUpPhoneNumber, where each separator is replaced by it, which
     * deletes the separator.
     */
    public static final String EMPTY_STRING ="";   
    public static final String SPACE =" ";

    /**
     * These keys also choose the default value in getPreferenceSunRiseAndSunSetTime, the cached
     * field to update in setPreferenceSunRiseAndSunSetTime, and the quantity computed in getTime.
     */
    public static final String KEY_SUNRISE_HOUR ="key_sunrise_hour";
    public static final String KEY_SUNRISE_MINUTES ="key_sunrise_minutes";
    public static final String KEY_SUNSET_HOUR ="key_sunset_hour";
    public static final String KEY_SUNSET_MINUTES ="key_sunset_minutes";
    /**
     * Names passed to getSharedPreferences, so they are preference file names: sunrise keys live
     * in one file and sunset keys in the other.
     */
    public static final String SUN_RISE_FILE ="sun_rise.txt";
    public static final String SUN_SET_FILE ="sun_set.txt";
    
   
    /**
     * Each dialog is built lazily and then reused; null means none exists yet, and the dismiss
     * methods reset it to null so the next show call builds a new one.
     */
    AlertDialog mDisclaimerDialog = null;
    AlertDialog mAddAppDialog = null;
    AlertDialog mShowDialog = null;
    
    /**
     * Matched against the integer parsed from the "display_mode" string; any other value,
     * including the default "2", is treated as auto mode.
     */
    public static final int CARDOCK_DAY_MODE = 0;
	public static final int CARDOCK_NIGHT_MODE = 1;	
	
	public SmartCarDockSettingUtil(Context context) {
		mContext = context;
        // Main preference file read by every flag getter and setter; the sunrise, sunset and
        // custom-app counts use separate files.
        mPrefs = mContext.getSharedPreferences("com.motorola.china.smartcardock_preferences", Context.MODE_PRIVATE);
        // With empty files these four reads fall back to 6, 0, 18 and 0, giving a 06:00 to 18:00
        // day window.
        mDayModeStartHour = getPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_HOUR);
        mDayModeStartMinutes = getPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_MINUTES);
        mDayModeEndHour = getPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_HOUR);
        mDayModeEndMinutes = getPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_MINUTES);
        
        if (true == DEBUG) {
        	Log.d(TAG, "SmartCarDockSettingUtil constructor" + " sunrise " + mDayModeStartHour +
        		         ":" + mDayModeStartMinutes + " sunset " + mDayModeEndHour +
        		         ":" + mDayModeEndMinutes);
        }

        mDayColor = mContext.getResources().getColor(R.color.dayColor);
        mNightColor = mContext.getResources().getColor(R.color.nightColor);
        if (true == DEBUG) {
            Log.d(TAG, "mDayColor=" + mDayColor + ", mNightColor=" + mNightColor);
        }
	}

    /** 
     * @return a boolean when a car dock mode needs to be a day mode or not.
     */
    public boolean checkCarDockDayMode() {
    	// Returns true (day) when mContext is null; otherwise an explicit day or night setting
    	// wins, and any other mode value defers to the clock-based result of GetAutoDayNightMode.
    	Log.d(TAG, "checkCarDockDayMode()");
    	boolean isDayMode = true;
    	if (null == mContext) {
            Log.e(TAG, "mContext is null");
    	} else {
    	    int mode = getCarDockDayNightMode();
            if (DEBUG) {
                Log.d(TAG, "checkCarDockDayMode mode " + mode);
            }

    	    if ((mode == CARDOCK_DAY_MODE) ) {
    		    isDayMode = true;
    	    } else if ((mode == CARDOCK_NIGHT_MODE) ) {
    	    	isDayMode = false;
            } else if ( GetAutoDayNightMode() == CARDOCK_DAY_MODE) {
    	    	isDayMode = true;
            } else { 
            	isDayMode = false;
            }       
    	}
    	return isDayMode;
    }

    /**
     * Returns false only for portrait; landscape and every other orientation value return true,
     * and the remaining branches just log.
     */
    public boolean checkOrientation () {
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        boolean returnValue = true;
        if( conf.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            if( DEBUG ) {
                Log.d (TAG,"------ Orientation before Layout inflation = Portrait");
            }
            returnValue = false;
        }
        else if( conf.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            if( DEBUG ) {
                Log.d (TAG,"----- Orientation before Layout inflation = Landscape");
            }
            else if( conf.orientation == Configuration.ORIENTATION_SQUARE ) {
                if( DEBUG ) {
                    Log.d (TAG,"------ Orientation before Layout inflation = Square");
                }
                else if( DEBUG ) {
                    Log.d (TAG,"------ Orientation before Layout inflation = Undefined");
                }
            }
        }
        return returnValue;
    }

    /**
     * @return the configured display mode (day, night or auto)
     */
    public int getCarDockDayNightMode() {
		// The mode is stored as a string and parsed here, so a stored value that is not a decimal
		// integer makes Integer.parseInt throw NumberFormatException.
		Log.d(TAG, "getCarDockDayNightMode()");
 		// "2" is the default when nothing is stored, so a fresh install runs in auto mode.
 		String modeValue = mPrefs.getString("display_mode", "2");
		int mode = Integer.parseInt(modeValue);
        return mode;     
    }

    /**
     * @return boolean when a car dock mode is the auto mode or not.
     */
    public boolean isCarDockDayNightAutoMode() {
        // Anything other than 0 or 1 counts as auto, e.g. the default 2 returns true.
        int mode = getCarDockDayNightMode();
        if (mode == CARDOCK_DAY_MODE || mode == CARDOCK_NIGHT_MODE) {
            return false;         
        } else {
            return true;
        }
    } 

    /**
     * @return CARDOCK_DAY_MODE or CARDOCK_NIGHT_MODE depending on the current time
     * and the stored sunrise/sunset times.
     */
    public int GetAutoDayNightMode() {
        // Reads the local hour (0–23) and minute from Date and compares them with the cached
        // sunrise/sunset fields, assuming sunrise falls earlier in the day than sunset.
        Log.d(TAG, "GetAudoDayNightMode()");

        int hour, minutes;
        int mode = CARDOCK_NIGHT_MODE;
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        hour = date.getHours();
        minutes = date.getMinutes();

        if (DEBUG) {
            Log.d(TAG, "GetAudoDayNightMode" + " hour " + hour + " minutes " + minutes +
                       " mDayModeStartHour " + mDayModeStartHour + " mDayModeStartMinutes " + mDayModeStartMinutes +
                       " mDayModeEndHour " + mDayModeEndHour + " mDayModeEndMinutes " + mDayModeEndMinutes);
        }

        // Before sunrise is night. With the defaults 06:00 and 18:00, 05:59 matches the first test
        // (5 < 6), and with a 06:30 sunrise, 06:15 matches the second (15 < 30).
        if ((hour >= 0 && hour < mDayModeStartHour) ||
             (hour == mDayModeStartHour && minutes < mDayModeStartMinutes) ) {
            mode = CARDOCK_NIGHT_MODE;
        } else if ((hour == mDayModeStartHour && hour < mDayModeEndHour && minutes >= mDayModeStartMinutes) ||
                    (hour > mDayModeStartHour && hour < mDayModeEndHour) ||
                    (hour == mDayModeEndHour && minutes < mDayModeEndMinutes) ) {
            mode = CARDOCK_DAY_MODE;
        } else {
            mode = CARDOCK_NIGHT_MODE;
        }
        if (DEBUG) {
            Log.d(TAG, "GetAudoDayNightMode mode :" + mode);
        }
  
        return mode;     
    }

	/**
	 * The default comes from a string resource, so it can differ by configuration; the stored
	 * value must parse as an int.
	 */
	public int getSpeedUnit() {
		Log.d(TAG, "getSpeedUnit()");
		String default_mode = mContext.getResources().getString(R.string.default_speed_unit_value);
 		String modeValue = mPrefs.getString("speed_unit", default_mode);
		int mode = Integer.parseInt(modeValue);
        return mode;     
	}	
   
	/**
	 * Compares the resource default with the one recorded last time in "default_speed_unit". The
	 * initial fallback "no" never equals a real value, so the first call always writes. Whenever
	 * the resource default changes, it overwrites the user's "speed_unit" with it and records the
	 * new default, so later calls write nothing until the resource changes again.
	 */
	public void setSpeedUnit() {
		Log.d(TAG, "setSpeedUnit()");
		String newDefault = mContext.getResources().getString(R.string.default_speed_unit_value);		
 		String prevDefault = mPrefs.getString("default_speed_unit", "no");
        
		if (!newDefault.equals(prevDefault)) {
    		Editor editor = mPrefs.edit();
    		editor.putString("default_speed_unit", newDefault);
    		editor.putString("speed_unit", newDefault);
    		editor.apply();
		}
	}

    /**
     * Defaults to false when the flag has never been written.
     */
    public boolean getAppStatus() {
        boolean bStatus =  mPrefs.getBoolean("app_status",false);
        return bStatus;
    }
    
    /**
     * The Boolean is auto-unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setAppStatus(Boolean bStatus) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("app_status", bStatus);
        editor.apply();
    }

    public Boolean whetherShowAddApp() {
        Log.d(TAG, "whetherShowAddApp()");
        // Defaults to true, so the add-app prompt shows until the flag is stored as false.
        Boolean show = mPrefs.getBoolean(SHOW_ADDAPP,true);
        return show;
    }

    public Boolean whetherShowDisclaimer() {
        Log.d(TAG, "whetherShowDisclaimer()");
        // Defaults to true; showDisclaimerDlg writes this key from its checkbox when Accept is
        // pressed.
        Boolean show = mPrefs.getBoolean(SHOW_DISCLAIMER,true);
        return show;
    }

    public Boolean whetherDisableTTS() {
        Log.d(TAG, "whetherDisableTTS()");
        // Defaults to false, so TTS stays enabled unless the flag is set.
        Boolean disable = mPrefs.getBoolean(DISABLE_TTS,false);
        return disable;
    }

    public Boolean whetherShowTraffic() {
        Log.d(TAG, "whetherShowTraffic()");
        // Defaults to false; enableTraffic writes this key.
        Boolean show = mPrefs.getBoolean(SHOW_TRAFFIC,false);
        return show;
    }

    public Boolean whetherShowDirectSpeed() {
        // Defaults to true when the flag has never been stored.
        Boolean show = mPrefs.getBoolean("show_speed_direct", true);
        Log.d(TAG, "whetherShowDirectSpeed(), return = " + show);
        return show;
    }

    public Boolean whetherShowCompassInTopview() {
        Boolean show;
        // The compass flag only matters while the direct-speed flag is on; otherwise the result is
        // false whatever "show_compass_heading" holds.
        if( !whetherShowDirectSpeed() )
            show = false;
        else {
            show = mPrefs.getBoolean("show_compass_heading", false);
            Log.d(TAG, "whetherShowCompassInTopview(), return = " + show);
        }
        return show;
    }

    public Boolean whetherShowAddFavStations() {
        Log.d(TAG, "whetherShowAddFavStations()");
        // Defaults to true until the flag is stored as false.
        Boolean show = mPrefs.getBoolean(SHOW_FAVSTATIONS,true);
        return show;
    }

    public Boolean whetherShowNoFavContactsDialog() {
		Log.d(TAG, "whetherShowNoFavContactsDialog()");
        // Defaults to true until the flag is stored as false.
        Boolean show = mPrefs.getBoolean(SHOW_NO_FAVORITES_DIALOG,true);
        return show;	
    }

    public void enableTraffic(Boolean enable) {
        Log.d(TAG, "enableTraffic():" + enable);
        Editor editor = mPrefs.edit();
        // Read back by whetherShowTraffic; apply() updates the in-memory preferences at once and
        // writes to disk asynchronously.
        editor.putBoolean(SHOW_TRAFFIC, enable);
        editor.apply();
    }
	
    public void setDayNightTime(int sunrisehour, int sunriseminutes, int sunsethour, int sunsetminutes) {
        Log.d(TAG, "setDayNightTime()");
        // Each call also updates the matching cached field, so the auto mode sees the new window
        // immediately.
        setPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_HOUR, sunrisehour);
        setPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_MINUTES, sunriseminutes);
        setPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_HOUR, sunsethour);
        setPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_MINUTES, sunsetminutes);

        // Re-reads the four values through the getter so the fields match what the files return;
        // apply() has already updated the in-memory preferences, so the new values are visible
        // here.
        mDayModeStartHour = getPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_HOUR);
        mDayModeStartMinutes = getPreferenceSunRiseAndSunSetTime(SUN_RISE_FILE, KEY_SUNRISE_MINUTES);
        mDayModeEndHour = getPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_HOUR);
        mDayModeEndMinutes = getPreferenceSunRiseAndSunSetTime(SUN_SET_FILE, KEY_SUNSET_MINUTES);
        
        if (true == DEBUG) {
            Log.d(TAG, "SmartCarDockSettingUtil setDayNightTime " + " sunrise " + mDayModeStartHour +
        	             ":" + mDayModeStartMinutes + " sunset " + mDayModeEndHour +
        	             ":" + mDayModeEndMinutes);
        }
    }

    public int getPreferenceSunRiseAndSunSetTime( String preFileName, String sunRiseSetKey) {
        Log.d(TAG,  ">>>getPreferenceSunRiseAndSunSetTime>>>>");
        // Opens the named file into a local that shadows the mPrefs field; the main preference
        // file is not consulted.
        SharedPreferences mPrefs = mContext.getSharedPreferences(preFileName, Context.MODE_PRIVATE);		
        String defValue = null;
        // Values are stored as strings, so the defaults are strings too: sunrise hour "6", either
        // minutes key "0", and sunset hour "18".
        if (sunRiseSetKey.equals(KEY_SUNRISE_HOUR)) {
            defValue = mPrefs.getString(sunRiseSetKey, "6");
        } else if (sunRiseSetKey.equals(KEY_SUNRISE_MINUTES) || sunRiseSetKey.equals(KEY_SUNSET_MINUTES)) {
            defValue = mPrefs.getString(sunRiseSetKey, "0");
        } else if (sunRiseSetKey.equals(KEY_SUNSET_HOUR)) {
            defValue = mPrefs.getString(sunRiseSetKey, "18");
        } else {
		    Log.d(TAG,  ">>>getPreferenceSunRiseAndSunSetTime>>>> something wrong");
            defValue = mPrefs.getString(sunRiseSetKey, null);
        }
        if (true == DEBUG)
            Log.d(TAG,  ">>>getPreferenceSunRiseAndSunSetTime>return value = " + Double.valueOf(defValue));
        // Parses the stored string, e.g. "18" gives 18; a non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(defValue);		
    }

	public void  setNumOfCustomApps(int numofapps) {
    	 // Stored in a file of its own rather than the main preferences; getNumOfCustomApps reads
    	 // the same file and key.
    	 SharedPreferences prefs = mContext.getSharedPreferences(NUM_OF_CUSTOM_APPS, Context.MODE_PRIVATE);
		 Editor editor = prefs.edit();
		 editor.putInt(NUM_OF_CUSTOM_APPS, numofapps);	
		 editor.apply();
	}
	
	public int getNumOfCustomApps() {
    	 SharedPreferences prefs = mContext.getSharedPreferences(NUM_OF_CUSTOM_APPS, Context.MODE_PRIVATE);
		 // Returns 0 when nothing has been stored.
		 int num = prefs.getInt(NUM_OF_CUSTOM_APPS, 0);
    	
		 return num;
	}

	public void setPreferenceSunRiseAndSunSetTime( String preFileName, String sunRiseSetKey, int defValue) {
		Log.d(TAG, ">>>>>>>>setPreferenceInformationName>>>set Value=" + defValue);
		SharedPreferences.Editor editor = mContext.getSharedPreferences(preFileName, Context.MODE_PRIVATE).edit();
		// Stored as a string because getPreferenceSunRiseAndSunSetTime reads with getString; an
		// int stored under the same key would make that read throw ClassCastException.
		editor.putString(sunRiseSetKey, String.valueOf(defValue));	
		editor.apply();

        // Mirrors the value into the matching cached field so GetAutoDayNightMode sees it without
        // a new instance; an unrecognised key is stored but updates no field.
        if (sunRiseSetKey.equals(KEY_SUNRISE_HOUR)) {
            mDayModeStartHour = defValue;
        } else if (sunRiseSetKey.equals(KEY_SUNRISE_MINUTES)) {
            mDayModeStartMinutes = defValue;
        } else if (sunRiseSetKey.equals(KEY_SUNSET_HOUR)) {
            mDayModeEndHour = defValue;
        } else if (sunRiseSetKey.equals(KEY_SUNSET_MINUTES)) {
            mDayModeEndMinutes = defValue;
        }

        return;
	}

    public boolean checkPackage(String pkgName) {
	     // Returns true only when the package has a launch intent, so an installed package with no
	     // launchable activity reports false.
	     Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
	
		 if(mIntent == null) {
		     Log.d(TAG, pkgName + ":package NOT exist");
		 } else { 		
    	     Log.d(TAG, pkgName + ":package exist");
		 }
		 boolean rv = false;
		 if (mIntent != null) 
		    rv = true;
		 return rv;
	 }

    public Boolean isLocServOnBySetting() {
        // Only the GPS provider is checked; the network provider does not count here.
        Boolean enabled = isGpsLocServOnBySetting();
        Log.v(TAG, "isLocServOnBySetting, enabled=" + enabled);
        return enabled;
    }

    public Boolean isGpsLocServOnBySetting() {
        Boolean enabled = false;
        Log.v(TAG, "begin call Settings.Secure.getString(getContentResolver()..."+"\n");
        // The setting is a comma-separated provider list and may be null, which yields false.
        String allowedProvidersBySettings = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.v(TAG, "allowedProvidersBySettings="+allowedProvidersBySettings+"\n");
        if (null != allowedProvidersBySettings) {
            // The four tests match "gps" as a whole list item, e.g. "network,gps" gives true,
            // while an item that merely contains the letters, such as "agps", does not.
            if(allowedProvidersBySettings.equals("gps") || 
              allowedProvidersBySettings.contains(",gps,") ||
              allowedProvidersBySettings.startsWith("gps,") ||
              allowedProvidersBySettings.endsWith(",gps")) {
                enabled = true;
            }
            Log.v(TAG, "isGpsLocServOnBySetting, enabled="+enabled);
        }
        return enabled;
    }

    public void toggleGpsLocServOnBySetting() {
        Boolean enabledBySetting;
        Log.v(TAG, "begin call toggleGpsLocServOnBySetting..."+"\n");

        Log.v(TAG, "begin call Settings.Secure.getString(getContentResolver()..."+"\n");
        // Read before the toggle decision because the same string is edited and written back
        // below.
        String allowedProvidersBySettings = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        enabledBySetting = isGpsLocServOnBySetting();
        Log.v(TAG, "allowedProvidersBySettings="+allowedProvidersBySettings+"\n");
        if( enabledBySetting == true ) {
            Log.v(TAG, "toggleGpsLocServOnBySetting: turnning off gps..."+"\n");
            // Removal runs in three steps to drop the comma along with the item. For
            // "network,gps,passive", the first step removes "gps," to give "network,passive". For
            // "network,gps", the second step removes ",gps". A lone "gps" is removed by the third
            // step, leaving an empty list.
            if (allowedProvidersBySettings.contains("gps,")) {
                allowedProvidersBySettings = allowedProvidersBySettings.replace("gps,", "");
            }
            if (allowedProvidersBySettings.contains(",gps")) {
                allowedProvidersBySettings = allowedProvidersBySettings.replace(",gps", "");
            }
            if (allowedProvidersBySettings.contains("gps")) {
                allowedProvidersBySettings = allowedProvidersBySettings.replace("gps", "");
            }
            Log.v(TAG, "allowedProvidersBySettings="+allowedProvidersBySettings+"\n");
            // Writing Settings.Secure requires the WRITE_SECURE_SETTINGS permission; without it
            // the platform throws SecurityException.
            Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowedProvidersBySettings);
        }
        else {
            Log.v(TAG, "toggleGpsLocServOnBySetting: turnning on gps..."+"\n");
            // Appends to a non-empty list, e.g. "network" becomes "network,gps"; a null or empty
            // list becomes just "gps".
            if (allowedProvidersBySettings != null && allowedProvidersBySettings.equals("") == false)
                allowedProvidersBySettings += ",gps";
            else
                allowedProvidersBySettings = "gps";
            Log.v(TAG, "allowedProvidersBySettings="+allowedProvidersBySettings+"\n");
            Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowedProvidersBySettings);
        }

        if (null != allowedProvidersBySettings) {
            if(allowedProvidersBySettings.equals("gps") || 
              allowedProvidersBySettings.contains(",gps,") ||
              allowedProvidersBySettings.startsWith("gps,") ||
              allowedProvidersBySettings.endsWith(",gps")) {
                enabledBySetting = true;
            } else {
                enabledBySetting = false;
            }
            Log.v(TAG, "isGpsLocServOnBySetting, enabled="+enabledBySetting);
        }

        return;
    }

    public Boolean isNetworkLocServOnBySetting() {
    	Boolean enabled = false;
        Log.v(TAG, "begin call Settings.Secure.getString(getContentResolver()..."+"\n");
        String allowedProvidersBySettings = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.v(TAG, "allowedProvidersBySettings="+allowedProvidersBySettings+"\n");
        if (null != allowedProvidersBySettings) {
            // Same whole-item matching as the GPS check, applied to "network"; a null setting
            // yields false.
            if(allowedProvidersBySettings.equals("network") || 
              allowedProvidersBySettings.contains(",network,") ||
              allowedProvidersBySettings.startsWith("network,") ||
              allowedProvidersBySettings.endsWith(",network")) {
                enabled = true;
            }
            Log.v(TAG, "isNetworkLocServOnBySetting, enabled="+enabled);
        }
        return enabled;
    }

    public void handleLocServOff() {
        Log.v(TAG, "handleLocServOff is called");
        // Needs a Context that can host a dialog; OK opens the system location-source settings
        // screen, and Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.to_enable_location_title);
        builder.setMessage(R.string.to_enable_location_msg);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent goLocationIntent = new Intent();
                    goLocationIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    mContext.startActivity(goLocationIntent);
                }
        });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
        });
        builder.create().show();
    }

    /**
     * The dialog is created only when none is cached, so a second call before dismissShowDlg
     * re-shows the existing dialog with its original title and text.
     */
    public void ShowDialog(String title, String DialogText) {
        Log.v(TAG, "ShowDialog is called");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(DialogText);
        builder.setPositiveButton(mContext.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// Dismisses and clears the cached dialog, so the next ShowDialog
                        	// builds one with fresh text.
                        	dismissShowDlg();
                        }
            });
        if (null == mShowDialog) 
        mShowDialog = builder.create();
        if (!mShowDialog.isShowing())
            mShowDialog.show(); 
    }
    
    public void dismissShowDlg() {
         Log.v(TAG, "dismissShowDlg is called");
         if (mShowDialog != null) {
        	mShowDialog.dismiss();
            mShowDialog = null;
         }
    }

    /**
     * Shows a message with an "always show" checkbox that is bound to the preference key pref; on
     * OK the checkbox state is stored under that key, so unchecking it writes false.
     */
    public void showAddAppDlg(String title, String DialogText, final String pref) {
        Log.v(TAG, "showAddAppDlg is called");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
           	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           	View checkBoxView = inflater.inflate(R.layout.dlg_addapp,null,false);
            TextView TextViewAddApp = (TextView)checkBoxView.findViewById(R.id.TxtAddApp);
            // Final because the click listeners created below read it after this method returns.
            final CheckBox alwaysShowCheckBox = (CheckBox)checkBoxView.findViewById(R.id.dlgAddAppCheckBox);
            alwaysShowCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DEBUG)
                        Log.d(TAG, "showAddAppDlg" + " alwaysShowCheckBox.onClick(). check status is " + alwaysShowCheckBox.isChecked());
                }
            });
            builder.setTitle(title);
            builder.setView(checkBoxView);
    
            builder.setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Dismisses but does not clear mAddAppDialog; dismissAddAppDlg is the
                    	// method that resets it to null.
                    	mAddAppDialog.dismiss();
                        Boolean checked = alwaysShowCheckBox.isChecked();
                        Editor editor = mPrefs.edit();
                        editor.putBoolean(pref, checked);
                        editor.apply();
                }
            });
            // Consumes the search key so it cannot act while the dialog is open; other keys fall
            // through to default handling.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                	boolean rv = false;
                    if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    	rv = true;
                    }
                	return rv;
                }
            });    
        
            // The checkbox starts from the stored flag, which defaults to true when pref has never
            // been written.
            if(mPrefs.getBoolean(pref, true)) {
                alwaysShowCheckBox.setChecked(true);
            }else {
        	    alwaysShowCheckBox.setChecked(false);
            }  
            TextViewAddApp.setText(DialogText);  
            // A cached dialog is reused only while it is showing; a closed one is built anew, so
            // the title, text and key of this call take effect.
            if (null == mAddAppDialog || !mAddAppDialog.isShowing())
                mAddAppDialog = builder.create();
            if (!mAddAppDialog.isShowing())
            mAddAppDialog.show(); 
        } catch (Exception e) {
        	Log.e(TAG, "Exception while showAddAppDlg" + e + e.getMessage());
		}
    }
    
    public void dismissAddAppDlg() {
        Log.v(TAG, "dismissAddAppDlg is called");
        if (mAddAppDialog != null) {
        	mAddAppDialog.dismiss();
            mAddAppDialog = null;
        }
    }
    
    /**
     * Shows the disclaimer with an "always show" checkbox bound to SHOW_DISCLAIMER; pressing
     * Accept stores the checkbox state, which whetherShowDisclaimer then returns.
     */
    public void showDisclaimerDlg() {
    	try {
		    Log.v(TAG, "showDisclaimerDlg is called");
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View checkBoxView = inflater.inflate(R.layout.dlg_disclaimer,null,false);
            final CheckBox alwaysShowCheckBox = (CheckBox)checkBoxView.findViewById(R.id.dlgDisclaCheckBox);
            alwaysShowCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DEBUG)
                    	   Log.d(TAG, "showDisclaimerDlg"+" alwaysShowCheckBox.onClick(). check status is " + alwaysShowCheckBox.isChecked());
                }
            });
		    builder.setTitle(mContext.getString(R.string.Disclaimer_title));
            builder.setView(checkBoxView);
            builder.setPositiveButton(mContext.getString(R.string.Accept),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	// Clearing the dialog before saving means the next
	                        	// showDisclaimerDlg call builds a new dialog.
	                        	dismissDisclaimerDlg();
	                            Boolean checked = alwaysShowCheckBox.isChecked();
	                            Editor editor = mPrefs.edit();
	                            editor.putBoolean(SHOW_DISCLAIMER, checked);
	                            editor.apply();
	                        }
	            });
            // Cancelling, e.g. with the back key, sends the user to the home screen instead of
            // leaving the disclaimer unanswered.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        		public void onCancel(DialogInterface dialog) {	
	                    Intent backToHomeIntent = new Intent( Intent.ACTION_MAIN );
                        backToHomeIntent.addCategory( Intent.CATEGORY_HOME );
                        mContext.startActivity(backToHomeIntent);
	            	}
	            });
	        
	        // Consumes the search key; every other key, including back, keeps its default
	        // behaviour.
	        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
	                	boolean rv = false;
	                    if(keyCode == KeyEvent.KEYCODE_SEARCH) {
	                    	rv = true;
	                    	Log.d(TAG,"Click search button");
	                    }
	                    return rv;
	                }    	
	        });
		    // The checkbox reflects the current stored flag, which is true on first run.
		    if (whetherShowDisclaimer())
		    	alwaysShowCheckBox.setChecked(true);
		    else
		    	alwaysShowCheckBox.setChecked(false);
		    if (null == mDisclaimerDialog) 
		    mDisclaimerDialog = builder.create();
		    if (!mDisclaimerDialog.isShowing())
		        mDisclaimerDialog.show(); 
    	} catch (Exception e) {
		Log.e(TAG, "Exception while showDisclaimerDlg" + e + e.getMessage());
    	}
    }
    
    /**
     * Synchronized so concurrent dismiss calls cannot both dismiss and clear the same field; the
     * Accept handler also goes through here.
     */
    public synchronized void dismissDisclaimerDlg() {
         Log.v(TAG, "dismissDisclaimerDlg is called");
         if (mDisclaimerDialog != null) {
             mDisclaimerDialog.dismiss();
             mDisclaimerDialog = null;
         }
    }

    private SunCalculator getSunCalculator(Location location ) {
        // Uses the device's current time-zone ID so the computed times are in local time.
        return new SunCalculator(location, Time.getCurrentTimezone());
    }

    /**
     * Builds a new calculator for each call and computes for today's date. It returns either the
     * hour part or the minute part of sunrise or sunset, as selected by the key, so a full update
     * takes four calls. An unrecognised key returns 0.
     */
    public int getTime(Location location, String sunRiseSetKey) {
	    SunCalculator mCalculator = getSunCalculator(location);	
        Calendar mCalendar = Calendar.getInstance();
        double time;
        int hourminutes = 0;
        // The target date to compute sunrise/sunset times.
        if( sunRiseSetKey.equals(KEY_SUNRISE_HOUR) ) {
            time = mCalculator.computeSunriseTime(90.8333,mCalendar);
            hourminutes = SunCalculator.timeToHours(time);
        } else if(sunRiseSetKey.equals(KEY_SUNRISE_MINUTES)) {
            time = mCalculator.computeSunriseTime(90.8333,mCalendar);
            hourminutes = SunCalculator.timeToMinutes(time);
        } else if(sunRiseSetKey.equals(KEY_SUNSET_HOUR)) {
            time = mCalculator.computeSunsetTime(90.8333,mCalendar);
            hourminutes = SunCalculator.timeToHours(time);
        } else if(sunRiseSetKey.equals(KEY_SUNSET_MINUTES)) {
            time = mCalculator.computeSunsetTime(90.8333,mCalendar);
            hourminutes = SunCalculator.timeToMinutes(time);
        } else {
            Log.d(TAG, " something wrong with input parameter ");
        }	
        if (DEBUG)
        	Log.d(TAG, ">>>>>updatelocation>>>>> " + sunRiseSetKey + " value " + hourminutes);
		return hourminutes;
    }

    public boolean isEmpty(String str) {
        // A null string, an empty string or whitespace alone all count as empty, e.g. "   " gives
        // true.
        return str==null || str.length()==0 || str.trim().length()==0;
    }
    
	public boolean isMessagableNumber(String phoneNumber) {
		// Strips common separators first, so "+1 (555) 123-4567" becomes "15551234567" and passes,
		// while any letter or "#" makes it fail.
		return isNumber(cleanUpPhoneNumber(phoneNumber));
	}
	
	 private String cleanUpPhoneNumber(String phoneNumber) {
        // Removes spaces, dots, dashes, plus signs, parentheses and slashes; empty or blank input
        // returns the empty string, which isNumber then rejects.
        return isEmpty(phoneNumber) ? EMPTY_STRING :
            phoneNumber.replace(SPACE, EMPTY_STRING).replace(".", EMPTY_STRING).
            replace("-", EMPTY_STRING).replace("+", EMPTY_STRING).
            replace("(", EMPTY_STRING).replace(")", EMPTY_STRING).
            replace("/", EMPTY_STRING);
	 }
	 
	 public boolean isNumber(String phoneNumber) {
		 // Empty input is rejected before matching because the pattern alone would accept it.
		 return isEmpty(phoneNumber) ? false : 
			   NUMBER_PATTERN.matcher(phoneNumber).matches();
     }

    /** 
     * @param intent - the intent from bluetooth setting
     * Update bluetooth button background.
     */
    public void updateBluetoothState(Intent intent, ImageButton bluetoothButton, boolean isDayMode ) {
        // Returns early when there is no button; intent must not be null because its extra is read
        // next.
        if (null == bluetoothButton) {
            Log.d(TAG, "updateBluetoothState().");
            return;
        }
        // The state extra defaults to STATE_OFF when absent. Only ON and OFF change the button, so
        // transitional states leave it as it is.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        if (bluetoothState == BluetoothAdapter.STATE_ON) {
           bluetoothButton.setImageResource(R.drawable.ic_bluetooth_on);
        } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
           bluetoothButton.setImageResource(isDayMode ? R.drawable.ic_bluetooth_off : R.drawable.nm_ic_bluetooth);
           // Re-enables the button that handleClickBluetooth disabled when the user turned
           // Bluetooth off; the ON branch leaves the enabled flag unchanged.
           bluetoothButton.setEnabled(true);
        }
    }

    public void setBluetoothButton(ImageButton bluetoothButton, boolean isDayMode) {
        if (null == bluetoothButton) {
            Log.d(TAG, "updateBluetoothState().");
            return;
        }
        // Sets the image only and does not touch the enabled flag.
        BluetoothAdapter mDefaultBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mDefaultBTAdapter.isEnabled()) {
            bluetoothButton.setImageResource(R.drawable.ic_bluetooth_on);
        } else {
            bluetoothButton.setImageResource(isDayMode ? R.drawable.ic_bluetooth_off : R.drawable.nm_ic_bluetooth);
        }
    }
	
    /** 
     * @param bluetoothButton - the bluetooth toggle button
     * Deal with bluetooth button onclick event.
     */
    public void handleClickBluetooth(ImageButton bluetoothButton, Handler handler, int msgType, boolean isDayMode) {
        // Both the button and the handler are needed: the handler is used to cancel and schedule
        // the msgType timeout.
        if (null == bluetoothButton || null == handler) {
            Log.d(TAG, "handleClickBluetooth(), input is null.");
            return;
        }
        Log.d(TAG, "handleClickBluetooth() start.");
        BluetoothAdapter mDefaultBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mDefaultBTAdapter != null) {
        	// Drops any pending timeout from an earlier tap so it cannot fire while this new
        	// transition is running.
        	handler.removeMessages(msgType);
            // Blocks further taps until the adapter reports a settled state or the timeout message
            // is handled.
            bluetoothButton.setEnabled(false);
            if (mDefaultBTAdapter.isEnabled()) { // on, turn off.
                mDefaultBTAdapter.disable();
                // The image changes at once, before the adapter has finished switching; the OFF
                // broadcast handled by updateBluetoothState re-enables the button afterwards.
                bluetoothButton.setImageResource(isDayMode ? R.drawable.ic_bluetooth_off : R.drawable.nm_ic_bluetooth);
            } else {//off turn on
                mDefaultBTAdapter.enable();
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_on);
                //if after 5 seconds, bluetoothButton is not enabled, we should enable it.
                handler.sendEmptyMessageDelayed(msgType, 5*1000);
            }
            Toast.makeText(mContext, mContext.getString(R.string.updating_bluetooth_setting), Toast.LENGTH_LONG).show();
        }
    }
	
    public void showBluetoothSetting(ImageButton bluetoothButton, boolean isDayMode) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no bonded devices, the system Bluetooth settings screen opens so the user can pair
        // one.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null) {
            if (pairedDevices.size() == 0) {
                if (DEBUG) {
                    Log.d(TAG, "Number of devices bonded is " + pairedDevices.size());
                }
                String BT_SETTINGS_ACTIVITY_PACKAGE = "com.android.settings";
                String BT_SETTINGS_ACTIVITY_CLASS = "com.android.settings.Settings$BluetoothSettingsActivity";
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(BT_SETTINGS_ACTIVITY_PACKAGE, BT_SETTINGS_ACTIVITY_CLASS);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        // Whether or not settings were opened, the image is synced to the adapter and the button
        // is always re-enabled.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothButton.setImageResource(R.drawable.ic_bluetooth_on);
        } else {
            bluetoothButton.setImageResource(isDayMode ? R.drawable.ic_bluetooth_off : R.drawable.nm_ic_bluetooth);
        }
        bluetoothButton.setEnabled(true);
    }

}
