/*
 * Defines the shared preference keys and numeric setting values used by the car dock settings
 * screen. GLOBAL_SETTINGS names the preference file where those keys are stored.
 */
package com.motorola.smartcardock.settings;

public class SmartCarDockSettingConstants {

    public static final String SHOW_DISCLAIMER = "show_disclaimer";

    public static final String SHOW_SMS_NOTIF = "show_sms_notif";

    public static final String DISABLE_TTS = "disable_tts";

    public static final String SHOW_TRAFFIC = "show_traffic";

    public static final String SPEED_UNIT = "speed_unit";

    public static final String DISPLAY_MODE = "display_mode";

    public static final String DEFAULT_SPEED_UNIT = "default_speed_unit";

    public static final String SHOW_COMPASS_HEADING = "show_compass_heading";

    public static final String SHOW_SPEED_DIRECT = "show_speed_direct";

    public static final String RESTORE_DEFAULT = "restore_default";

    public static final String SMS_TIMEOUT = "sms_timeout";

    public static final String APP_STATUS = "app_status";

    /**
     * Name of the private shared preference file that the settings screen reads and that the reset
     * action clears.
     */
    public static final String GLOBAL_SETTINGS = "com.motorola.china.smartcardock_preferences";

    /**
     * Speed unit values. The screen stores these as strings and parses them into indexes of the
     * speed unit summary array.
     */
    public static final int CARDOCK_SPEED_MPH = 0;

    public static final int CARDOCK_SPEED_KMH = 1;

    /**
     * Display mode values, stored as strings in the same way. When nothing is stored the screen
     * falls back to "2", the auto mode.
     */
    public static final int CARDOCK_DAY_MODE = 0;

    public static final int CARDOCK_NIGHT_MODE = 1;

    public static final int CARDOCK_AUTO_MODE = 2;

}
