/*
 * Runs the car dock home screen. It picks a day or night layout, wires four tiles (navigation,
 * calling, voice search, music) and a status strip that shows either the active call's contact or
 * the current track, falling back to the main title when neither applies. Broadcasts, call-state
 * changes and compass direction callbacks all funnel into refreshUI, which touches the shared view
 * fields only while mIsInitialized is true. inflateLayout must run before any view update because
 * it rebinds those fields every time the content view is replaced. Lifecycle methods pair setup
 * with teardown for receivers, the alarm service, the direction provider and the shared
 * favorite-contacts interface.
 */
package com.motorola.smartcardock.main;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.phone.FavoriteContactsInterface;
import com.motorola.smartcardock.phone.SmartCarDockFavoriteActivity;
import com.motorola.smartcardock.phone.SmartCarDockRecentActivity;
import com.motorola.smartcardock.phone.SmartCarDockVoiceMailActivity;
import com.motorola.smartcardock.utility.SmartCarDockAnimUtis;
import com.motorola.smartcardock.utility.SmartCarDockAutoModeAlarmUtils;
import com.motorola.smartcardock.utility.SmartCarDockCallUtil;
import com.motorola.smartcardock.utility.SmartCarDockMusicUtils;
import com.motorola.smartcardock.utility.SmartCarDockResIdUtil;

import java.util.List;

/**
 * Serves as click listener for every tile and status view and as the direction provider's
 * listener, so both kinds of callback land on this one instance and share its fields.
 */
public class SmartCarDockMainActivity extends SmartCarDockActivity implements
        View.OnClickListener,SmartCarDockDirectionProvider.onDirectionChangeListener {

    private static final String TAG = SmartCarDockMainActivity.class.getSimpleName();

    /**
     * A compile-time constant set to true, so every DEBUG-guarded log block in this class runs.
     */
    private static final boolean DEBUG = true;

    /**
     * Compared in launchMusicActivity with the SIM operator name; only an exact, case-sensitive
     * match counts.
     */
    private static final String VERIZON = "Verizon";

    // msg handle
    private static final int START_TRACK_ANIM = 0;

    /**
     * Set to this activity in onCreate and passed to the call and music utilities; it must be
     * assigned before showCallScreenIfRinging runs.
     */
    private Context mContext;

    /**
     * Obtained in registerReceivers; launchMusicActivity reads the SIM operator name from it, so
     * it relies on onCreate having already registered receivers.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * One receiver instance registered under every filter in registerReceivers, so the single
     * unregisterReceiver call in unregisterReceivers removes all of them.
     */
    private BroadcastReceiver mReceiver;

    private CarDockPhoneStateListener mPhoneStateListener;

    // Music utils
    private SmartCarDockMusicUtils mMusicUtils;

    // Anim utils
    private SmartCarDockAnimUtis mAnimUtils;

    // Notification Manager
    private NotificationManager mCarDockNotificationMgr;

    // boolean whether Notification is on
    private boolean mIsNotificationOn = false;

    // boolean whether Compass should be show
    private boolean mShowCompass;

    // Widget List on interface
    private TextView mMainTitle = null;

    /**
     * This and the following view fields are looked up again on every inflateLayout, so they point
     * into the current content view; they are valid to touch only while mIsInitialized is true.
     */
    private ImageView compass_view;

    private ImageView status_icon_view;

    private TextView status_text_view;

    private TextView status_text_view_song;

    /**
     * Its background switches between the highlight and focused drawables while either status text
     * is touched, acting as the shared press state for the whole status strip.
     */
    private View mStatusHLButton;

    // Boolean day mode for fitting different background image
    boolean mIsDayMode = false;

    // flag indicate the views initialize status
    private boolean mIsInitialized = false;

    // sun rise and sun set time
    private int mDayModeStartHour;

    private int mDayModeStartMinutes;

    private int mDayModeEndHour;

    private int mDayModeEndMinutes;

    // AutoModeAlarm Utils
    private SmartCarDockAutoModeAlarmUtils mAutoModeAlarmUtils;

    /**
     * Last direction value from the provider, passed with mIsDayMode to choose the compass icon;
     * it starts at 0 and refreshUI forces it back to 0 whenever the compass setting is off.
     */
    private int mHeadingType;

    // facing
    private SmartCarDockDirectionProvider mDirectionProvider;

    // Favorite Contact interface
    private static FavoriteContactsInterface favContactsIF = null;

    // handler
    public Handler mHandler = new Handler(){
        // Looks the status views up at handling time instead of using cached fields, so a message
        // queued before a re-inflate still animates the views of the layout that is current when
        // it runs. The repeat count is set to 0 before each new scrolling run starts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_TRACK_ANIM: {
                    View view = findViewById(R.id.status_view);
                    HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(R.id.status_scrollview);
                    mAnimUtils.setAnimRepeatCount(0);
                    mAnimUtils.repeatTrackAnimation(view, scrollview);
                    break;
                }

                default: {
                    break;
                }
            }
        };
    };

    /**
     * Order matters here: day mode must be known before inflateLayout chooses a layout, and
     * receivers are registered only after the views are bound so their callbacks find valid
     * fields. mSettingUtil is the settings helper from the base activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        // Assigned first because showCallScreenIfRinging passes mContext on when the phone is
        // ringing.
        mContext = this;
        // show the call screen if the phone is ringing.
        showCallScreenIfRinging();
        
        // Heading stays 0 until the direction provider reports a change.
        mHeadingType = SmartCarDockResIdUtil.HeadingInvalid;

        // RGB_565 is a 16-bit pixel format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGB_565);
        // Dismiss the keyguard while Carmode is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        mMusicUtils = SmartCarDockMusicUtils.getInstace(mContext.getApplicationContext());
        mAnimUtils = new SmartCarDockAnimUtis(this);
        mCarDockNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mDayModeStartHour = mSettingUtil.getPreferenceSunRiseAndSunSetTime("sun_rise.txt",
                "key_sunrise_hour");
        mDayModeStartMinutes = mSettingUtil.getPreferenceSunRiseAndSunSetTime("sun_rise.txt",
                "key_sunrise_minutes");
        mDayModeEndHour = mSettingUtil.getPreferenceSunRiseAndSunSetTime("sun_set.txt",
                "key_sunset_hour");
        mDayModeEndMinutes = mSettingUtil.getPreferenceSunRiseAndSunSetTime("sun_set.txt",
                "key_sunset_minutes");
        // Decides which layout inflateLayout loads; onResume later compares this value against a
        // fresh check and re-inflates only when they differ.
        mIsDayMode = mSettingUtil.checkCarDockDayMode();
        /* let setting utils know the app is running */
        mSettingUtil.setAppStatus(true);
        inflateLayout(mIsDayMode);
        registerReceivers();
        // show disclaimer if needed.
        showDisclaimerDialog();
        // set Speed Unit
        mSettingUtil.setSpeedUnit();

        mAutoModeAlarmUtils = new SmartCarDockAutoModeAlarmUtils(this);
        // Stopped again in onDestroy; the move-to-back path in onBackPressed does not finish the
        // activity, so the service keeps running then.
        mAutoModeAlarmUtils.startAutoModeAlarmService();

        // onResume enables the provider only when the compass setting and location service are
        // both on, and onPause disables it under the same test.
        mDirectionProvider = new SmartCarDockDirectionProvider(this);
        mDirectionProvider.setOnDirectionChangeListener(this);
        favoriteContactInit(mContext);

        // The first refreshUI after creation is posted one second later rather than run inline;
        // onResume also refreshes, so the strip is filled again when this fires.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.d(TAG, "onResume");
        }
        /* let Settings utils know the app is running */
        mSettingUtil.setAppStatus(true);

        // checkCarDockDayMode is called a second time for the assignment. The layout is replaced
        // only on a change, e.g. created in day mode and now night, which loads the night layout.
        if (mIsDayMode != mSettingUtil.checkCarDockDayMode()) {
            mIsDayMode = mSettingUtil.checkCarDockDayMode();
            // initial or reinitialize layout
            inflateLayout(mIsDayMode);
        }

        // Cached because onPause and refreshUI consult it later; direction updates need both this
        // setting and the location-service setting.
        mShowCompass = mSettingUtil.whetherShowCompassInTopview();
        if (mShowCompass && mSettingUtil.isGpsLocServOnBySetting()) {
            mDirectionProvider.enableDirectionChange();
        }

        refreshUI();
    }

    @Override
    protected void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause");
        }
        super.onPause();

        /* let Settings utils know the app is not running */
        mSettingUtil.setAppStatus(false);

        // Stops the scrolling status animation while the activity is hidden.
        mAnimUtils.abortRepeatTrackAnimation();

        // Same test as in onResume, using the mShowCompass value read at the last resume.
        if (mShowCompass && mSettingUtil.isGpsLocServOnBySetting()) {
        	mDirectionProvider.disableDirectionChange();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }

        // Teardown mirrors onCreate: the disclaimer dialog is dismissed, the keyguard flag added
        // in onCreate is cleared, the receiver and call-state listener are removed, music
        // resources are cleaned up and the alarm service started in onCreate is stopped.
        mSettingUtil.dismissDisclaimerDlg();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        unregisterReceivers();

        mMusicUtils.cleanUp();
        mAutoModeAlarmUtils.stopAutoModeAlarmService();

        /* let Settings utils know the app is not running */
        mSettingUtil.setAppStatus(false);
        
        favoriteContactDeInit();
        
        // Calls the static resetPage on each phone screen so whatever page state those classes
        // keep does not carry into a later dock session.
        SmartCarDockRecentActivity.resetPage();
        SmartCarDockFavoriteActivity.resetPage();
        SmartCarDockVoiceMailActivity.resetPage();

        // mIsNotificationOn records whether the ongoing notification was posted, so a cancel is
        // issued only when there is something to clear.
        if (mIsNotificationOn) {
            clearNotification();
        }

    }

    @Override
    public void onBackPressed() {

        if (DEBUG) {
            Log.d(TAG, "onBackPressed");
        }
        // if activity is launched by CarDock HW, move it to background
        // if not, finish the activity.
        if (true == isLaunchedByCarDockHW) {
            Log.v(TAG, "Connect CarDock HW and press back, move CarDock feature to background!");
            moveTaskToBack(true);
        } else {
            Log.v(TAG, "No CarDock HW and press back, eixt CarDock feature!");
            super.onBackPressed();
        }
    }

    // Show the disclaimer dialog again if needed.
    @Override
    protected void onNewIntent(Intent intent) {
        // Re-checks the disclaimer whenever the activity is brought forward with a new intent; the
        // intent itself is not read.
        showDisclaimerDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG) {
            Log.d(TAG, "onConfigurationChanged");
        }
        // reset UnitSpeed.
        mSettingUtil.setSpeedUnit();
        // reinitialize layout
        inflateLayout(mIsDayMode);
        // refresh ui with updated labels
        refreshUI();
    }
    
    /**
     * Shows the focused drawable on the shared highlight view while a finger is down and restores
     * the highlight drawable on release or cancel. The touched view v is not read, so either
     * status text drives the same highlight, and move events leave the background unchanged.
     */
    private void handleTouchEventForButtonHL(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (DEBUG) {
                Log.d(TAG, "handle MotionEvent.ACTION_DOWN");
            }

            mStatusHLButton.setBackgroundResource(R.drawable.button_focused);
        } else if ((event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_CANCEL)) {

            if (DEBUG) {
                Log.d(TAG, "handle MotionEvent.ACTION_UP");
            }

            mStatusHLButton.setBackgroundResource(R.drawable.button_highlight);
        }

    }

    /**
     * A null listener disables the status strip: the background is removed, touch listeners are
     * dropped and click listeners are cleared on all three views. A non-null listener restores the
     * highlight background and adds touch listeners that return false, so the touch is not
     * consumed and the view still delivers the click to l.
     */
    private void setStatusPanelClickable(View.OnClickListener l) {

        if (l == null) {
            mStatusHLButton.setBackgroundResource(0);
            status_text_view.setOnTouchListener(null);
            status_text_view_song.setOnTouchListener(null);
        } else {
            mStatusHLButton.setBackgroundResource(R.drawable.button_highlight);

            status_text_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (DEBUG) {
                        Log.d(TAG,
                                "action =" + event.getAction()
                                        + ". ref: 0-down, 1-up, 2-move, 3-cancel");
                    }

                    handleTouchEventForButtonHL(v, event);
                    return false;
                }
            });

            status_text_view_song.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleTouchEventForButtonHL(v, event);
                    return false;
                }
            });

        }

        // Applied after either branch so all three views share one click target; the only non-null
        // value passed in this class is this activity, whose onClick handles the three ids
        // together.
        mStatusHLButton.setOnClickListener(l);
        status_text_view.setOnClickListener(l);
        status_text_view_song.setOnClickListener(l);

    }


    /**
     * OnClick event handler
     * @param v
     */

    @Override
    public void onClick(View v) {

        // add Haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // Tile ids launch their screens, while the three status ids share one branch.
        switch (v.getId()) {
            case R.id.top_left_icon:
                launchNavigationActivity();
                break;
            case R.id.top_right_icon:
                launchCallingActivity();
                break;
            case R.id.bottom_left_icon:
                launchVoiceSearchActivity();
                break;
            case R.id.bottom_right_icon:
                    launchMusicActivity();
                break;
            case R.id.status_hl_button:
            case R.id.call_music_status_view:
            case R.id.call_music_status_view_song:
                // An active call takes priority, so tapping the strip returns to the call screen.
                // Otherwise the currently-playing music screen opens only when music updates are
                // allowed; if not, the tap does nothing.
                if (SmartCarDockCallUtil.isCallActive(mContext)) {
                    SmartCarDockCallUtil.showCallScreen(mContext);
                } else {
                    if (mMusicUtils.updateAllowed()) {
                        mMusicUtils.launchCurrentlyPlayingMusicActivity(mContext);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks if your phone is ringing and if it is, go to the call screen
     */

    private void showCallScreenIfRinging() {
        // Checked once in onCreate, so opening the dock screen during an incoming call brings up
        // the call screen; only the ringing state triggers this, not a call already in progress.
        TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            SmartCarDockCallUtil.showCallScreen(mContext);
        }
    }

    private void showDisclaimerDialog() {
        // Show the dialog only if "whetherShowDisclaimer" returns true and
        // the activity is not finishing. Any dialog already shown is
        // dismissed first.
        if (mSettingUtil.whetherShowDisclaimer() && !isFinishing()) {
            mSettingUtil.dismissDisclaimerDlg();
            mSettingUtil.showDisclaimerDlg();
        }
    }

    /**
     * Call this method to to initialize the layout (Call this whenever the day
     * night mode changes or if locale changes)
     * @param mIsDayMode : it is used for selecting the drawables for daymode or
     * nightmode
     */

    private void inflateLayout(boolean mIsDayMode) {
        Log.d(TAG, "Inflate layout: Daymode is " + mIsDayMode);
        // Cleared before the content view is replaced so any update arriving mid-inflate skips the
        // views.
        mIsInitialized = false;
        try {
            if (mIsDayMode) {
                setContentView(R.layout.sm_main_new);
            } else {
                setContentView(R.layout.sm_main_new_night);
            }
        } catch (Resources.NotFoundException e) {
            // Returns with mIsInitialized still false, so refreshUI, the track and call updates
            // and the compass redraw all skip until a later inflate succeeds.
            Log.d(TAG, "Exception while inflating ");
            return;
        }
        // Associate event handlers with each button
        findViewById(R.id.top_left_icon).setOnClickListener(this);
        findViewById(R.id.top_right_icon).setOnClickListener(this);
        findViewById(R.id.bottom_left_icon).setOnClickListener(this);
        findViewById(R.id.bottom_right_icon).setOnClickListener(this);
        // Associate respective resources with corresponding views

        compass_view = (ImageView) findViewById(R.id.compass_heading);

        status_icon_view = (ImageView) findViewById(R.id.call_music_icon_view);
        status_text_view = (TextView) findViewById(R.id.call_music_status_view);
        status_text_view_song = (TextView) findViewById(R.id.call_music_status_view_song);
        mStatusHLButton = findViewById(R.id.status_hl_button);
        mMainTitle = (TextView) findViewById(R.id.main_title);

        // Marks the fields as bound; the text colors below are applied right after.
        mIsInitialized = true;
        // Colors come from the settings helper and follow the mIsDayMode parameter, which shadows
        // the field of the same name; every caller passes the field, so the two always agree.
        status_text_view.setTextColor(mIsDayMode ? mSettingUtil.mDayColor : mSettingUtil.mNightColor);
        status_text_view_song.setTextColor(mIsDayMode ? mSettingUtil.mDayColor: mSettingUtil.mNightColor);
        mMainTitle.setTextColor(mIsDayMode ? mSettingUtil.mDayColor : mSettingUtil.mNightColor);

    }

    private void registerReceivers() {
        mReceiver = new BroadCastReceiverImpl();
        // All filters feed one receiver. The locale and Bluetooth state actions reach onReceive
        // but match none of its branches, so they only produce the unknown-event log.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_DOCK_EVENT));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter("com.android.music.metachanged"));
        registerReceiver(mReceiver, new IntentFilter("com.android.music.playstatechanged"));
        registerReceiver(mReceiver, new IntentFilter("com.motorola.smartcardock.daymode"));
        registerReceiver(mReceiver, new IntentFilter("com.motorola.smartcardock.nightmode"));
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter("com.motorola.smartcardock.musicpausetimeout"));
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneStateListener = new CarDockPhoneStateListener();
        // Only call-state changes are requested; each one reaches CarDockPhoneStateListener, which
        // refreshes the whole UI.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterReceivers() {
        unregisterReceiver(mReceiver);
        // LISTEN_NONE detaches the call-state listener registered in registerReceivers.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void showNotification() {
        Intent intentDock = new Intent("com.motorola.smartcardock.LAUNCHER");
        intentDock.addCategory(Intent.CATEGORY_DEFAULT);
        intentDock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentDock, 0);

        Notification mCarDockNotification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_car_notif_color)
                .setTicker(getText(R.string.status_title)).setContentTitle(getText(R.string.status_title))
                .setContentText(getText(R.string.status_content)).setContentIntent(contentIntent).getNotification();
        mCarDockNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mIsNotificationOn = true;
        if (mCarDockNotificationMgr != null) {
            mCarDockNotificationMgr.notify(R.string.app_name, mCarDockNotification);
        }
    }

    /**
     * Cancels by the app_name string resource id used as the notification id; the flag is reset
     * only when the manager was obtained.
     */
    private void clearNotification() {
        if (mCarDockNotificationMgr != null) {
            mCarDockNotificationMgr.cancel(R.string.app_name);
            mIsNotificationOn = false;
        }
    }

    /**
     * Priority: an active call shows the caller, else allowed music shows the track, else the
     * strip hides, the title shows and clicks are disabled. Example: music is playing and a call
     * starts, the call-state listener calls this and updateCallInfo replaces the track display.
     * The compass icon is redrawn last, using heading 0 when the compass setting is off.
     */
    private void refreshUI() {
        if (mIsInitialized) {
            if (SmartCarDockCallUtil.isCallActive(mContext)) {
                updateCallInfo();
            } else if (mMusicUtils.updateAllowed()) {
                updateTrackInfo();
            } else {
                status_icon_view.setVisibility(View.INVISIBLE);
                status_text_view.setVisibility(View.INVISIBLE);
                status_text_view_song.setVisibility(View.INVISIBLE);

                mMainTitle.setVisibility(View.VISIBLE);

                setStatusPanelClickable(null);
            }

            if (false == mShowCompass) {
                mHeadingType = SmartCarDockResIdUtil.HeadingInvalid;
            }
            RefreshMapsLiveiconInfo();
        }
    }

    /**
     * Also called directly from the music broadcasts, so it repeats the updateAllowed check
     * instead of relying on refreshUI. Any running scroll animation is aborted before new text is
     * set, and a fresh start is queued 100 ms later.
     */
    private void updateTrackInfo() {
        if (mIsInitialized) {
            if (mMusicUtils.updateAllowed()) {
                mAnimUtils.abortRepeatTrackAnimation();
                // Play icon while playing and pause icon otherwise, each in a day or nm_ night
                // variant.
                if (mMusicUtils.isPlaying()) {
                    status_icon_view.setImageResource(mIsDayMode ? R.drawable.ic_play_small
                            : R.drawable.nm_ic_play_small);
                } else {
                    status_icon_view.setImageResource(mIsDayMode ? R.drawable.ic_pause_small
                            : R.drawable.nm_ic_pause_small);
                }
                status_text_view.setText(mMusicUtils.getArtistName());
                // The prefix makes artist and track read as one line, e.g. artist A and track B
                // show "A" followed by "- B".
                status_text_view_song.setText("- " + mMusicUtils.getTrackName());

                status_icon_view.setVisibility(View.VISIBLE);
                status_text_view.setVisibility(View.VISIBLE);
                status_text_view_song.setVisibility(View.VISIBLE);

                mMainTitle.setVisibility(View.INVISIBLE);

                setStatusPanelClickable(this);

                // start repeat animation when successfully set the text
                mHandler.sendEmptyMessageDelayed(START_TRACK_ANIM, 100);
            } else {

                status_icon_view.setVisibility(View.INVISIBLE);
                status_text_view.setVisibility(View.INVISIBLE);
                status_text_view_song.setVisibility(View.INVISIBLE);

                mMainTitle.setVisibility(View.VISIBLE);

                setStatusPanelClickable(null);
            }
        }
    }

    private void updateCallInfo() {
        if (mIsInitialized) {
            // The contact name is looked up off the main thread by updateCurrentCallContact, so
            // the artist view keeps its previous text until onPostExecute writes the name, while
            // the song view is emptied at once.
            if (SmartCarDockCallUtil.isCallActive(getApplicationContext())) {
                mAnimUtils.abortRepeatTrackAnimation();
                new updateCurrentCallContact().execute();
                status_icon_view.setVisibility(View.VISIBLE);
                status_text_view.setVisibility(View.VISIBLE);
                // clean up track name text view
                status_text_view_song.setText("");

                mMainTitle.setVisibility(View.INVISIBLE);

                setStatusPanelClickable(this);

                // Skips queuing a second START_TRACK_ANIM while one is already pending; every
                // call-state change reaches this method through refreshUI.
                if (!mHandler.hasMessages(START_TRACK_ANIM)) {
                    mHandler.sendEmptyMessageDelayed(START_TRACK_ANIM, 100);
                }

            } else {
                // Reached only if the call ends between the check in refreshUI and this one, since
                // refreshUI calls this method only for an active call.
                setStatusPanelClickable(null);
                status_icon_view.setVisibility(View.INVISIBLE);
                status_text_view.setVisibility(View.INVISIBLE);

                mMainTitle.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Ignores the state and number it receives and lets refreshUI decide between the call, music
     * and idle displays.
     */
    public class CarDockPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String remoteNumber) {
            refreshUI();
        }
    }


    /**
     * Keeps the shared instance in a static field so other screens can reach it through
     * getFavoriteContactsInterfaceInstance; it is initialized with the given context, and a null
     * instance leaves nothing to initialize.
     */
    private void favoriteContactInit(Context context)
    {
        Log.d(TAG,"FavoriteContactInit() called");
        favContactsIF = FavoriteContactsInterface.getInstance();
      
       if(favContactsIF != null)
       {
           favContactsIF.initialize(context);
      }
    }
    
    /**
     * Deinitializes the instance, releases the shared instance and then nulls the static field, so
     * later callers of getFavoriteContactsInterfaceInstance get null until the next onCreate;
     * releaseInstance runs even when the field was already null.
     */
    private void favoriteContactDeInit()
    {
        Log.d(TAG,"FavoriteContactDeInit() called");
            
        if(favContactsIF != null)
        {            
            favContactsIF.deinitialize();
        }
        FavoriteContactsInterface.releaseInstance();
        favContactsIF = null;
    }
    
    /**
     * Returns null before the init in onCreate and after the deinit in onDestroy, so callers must
     * check for null.
     */
    public static FavoriteContactsInterface getFavoriteContactsInterfaceInstance()
    {
        Log.d(TAG,"getFavoriteContactsInterfaceInstance() called");
        return favContactsIF;
    }
    
    /**
     * Two independent steps run in sequence. First, if a running service has the navigation
     * service class name under one of two package names, that package's navigation activity starts
     * and nothing else does. Second, only when no such service runs, the device model selects a
     * fixed map app to launch. Example: an unlisted model with no matching service starts nothing
     * and only logs.
     */
    private void launchNavigationActivity() {
        // first check if there is a navigation service running, if there is a
        // navigation service running, launch the navigation directly.
        final String SERVICE_CLASS_NAME = "com.google.android.maps.driveabout.app.NavigationService";

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service; each one is matched by exact class
        // name and then by package name.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if(services != null){
        	for (int i = 0; i < services.size(); i++) {
                Log.d(TAG, "running services   " + services.get(i).service.getClassName());
                Log.d(TAG, "package name       " + services.get(i).service.getPackageName());
                if (SERVICE_CLASS_NAME.equals(services.get(i).service.getClassName())){
                    // The same service class name is accepted under two package names, each mapped
                    // to the navigation activity inside that same package.
                    if ("com.google.android.apps.maps".equals(services.get(i).service.getPackageName())) {
                        Intent nav_intent = new Intent(Intent.ACTION_VIEW);
                        ComponentName nav_cmpname = new ComponentName(
                                "com.google.android.apps.maps",
                                "com.google.android.maps.driveabout.app.NavigationActivity");
                        nav_intent.setComponent(nav_cmpname);
                        nav_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(nav_intent);
                        return;
                    } else if ("brut.googlemaps".equals(services.get(i).service.getPackageName())) {
                        Intent brut_nav_intent = new Intent(Intent.ACTION_VIEW);
                        ComponentName brut_cmpname = new ComponentName(
                                "brut.googlemaps",
                                "com.google.android.maps.driveabout.app.NavigationActivity");
                        brut_nav_intent.setComponent(brut_cmpname);
                        brut_nav_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(brut_nav_intent);
                        return;
                    }
                }
            }
        }
                    
        // Exact, case-sensitive match on Build.MODEL; each listed model maps to one package and
        // entry class started with MAIN and LAUNCHER, and a missing app is reported with a short
        // toast instead of an uncaught exception.
        String product_model_string = Build.MODEL;
        Log.d(TAG, "product model: " +  product_model_string);
        if ("MT887".equals(product_model_string)) {
            Log.d(TAG, "product model: MT887 for tdma Yangzte");
                try {
                    Intent  mt887_map_intent = new Intent(Intent.ACTION_MAIN);
                    mt887_map_intent.setClassName(
                        "com.telenav.app.android",
                        "com.telenav.app.android.TeleNavApp"
                    );
                    mt887_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(mt887_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else if ("XT885".equals(product_model_string)) {
            Log.d(TAG, "product model: XT885 for Yangtze umts ChinaRetail");
            try {
                    Intent  xt885_map_intent = new Intent(Intent.ACTION_MAIN);
                    xt885_map_intent.setClassName(
                        "com.mapbar.android.mapbarmap",
                        "com.mapbar.android.mapnavi.MapNaviInputActivity"
                    );
                    xt885_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(xt885_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else if ("XT910".equals(product_model_string)) {
            Log.d(TAG, "product model: XT910 Spyder ICS CU");
            try {
                    Intent  xt910_map_intent = new Intent(Intent.ACTION_MAIN);
                    xt910_map_intent.setClassName(
                        "com.autonavi.xmgd.navigator.phone.moto.xt910",
                        "com.autonavi.xmgd.navigator.phone.moto.xt910.Start"
                    );
                    xt910_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(xt910_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else if ("XT889".equals(product_model_string)) {
            Log.d(TAG, "product model: XT889 for YangtzeWe");
            try {
                    Intent  xt889_map_intent = new Intent(Intent.ACTION_MAIN);
                    xt889_map_intent.setClassName(
                        "com.autonavi.minimap",
                        "com.autonavi.minimap.Splashy"
                    );
                    xt889_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(xt889_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else if ("MT917".equals(product_model_string)) {
            Log.d(TAG, "product model: MT917 Dinara TD ICS");
                try {
                    Intent  mt917_map_intent = new Intent(Intent.ACTION_MAIN);
                    mt917_map_intent.setClassName(
                        "com.telenav.app.android",
                        "com.telenav.app.android.TeleNavApp"
                    );
                    mt917_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(mt917_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else if ("XT928".equals(product_model_string)) {
            Log.d(TAG, "product model: XT928 for Dinara CG ICS");
            try {
                    Intent  xt928_map_intent = new Intent(Intent.ACTION_MAIN);
                    xt928_map_intent.setClassName(
                        "com.pdager.navi",
                        "com.pdager.navi.APIMain"
                    );
                    xt928_map_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(xt928_map_intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found: ", e);
                    Toast.makeText(this, this.getString(R.string.dialog_content_appnotavailable),
                        Toast.LENGTH_SHORT).show();
                }
        }
        else {
            // Unlisted models get no model-specific launch.
            Log.d(TAG, "unknow product model");
        }

    }
    
    /**
     * The target package and class come from the cust_two_pkg and cust_two_cls string resources,
     * and NEW_TASK starts it in its own task. startActivity throws ActivityNotFoundException when
     * the component is absent, and nothing here catches it.
     */
    private void launchVoiceSearchActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getString(R.string.cust_two_pkg),
                getString(R.string.cust_two_cls));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Explicit component inside this app's own package, so no intent resolution by action is
     * involved.
     */
    private void launchCallingActivity() {
        ComponentName componentname = new ComponentName("com.motorola.china.smartcardock",
                "com.motorola.smartcardock.phone.SmartCarDockCallingMainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentname);
        startActivity(intent);
    }

    /**
     * Three music sources, or a SIM operator name equal to the carrier-name constant, open the
     * main music activity. Otherwise the simpler music activity opens only if music is available;
     * e.g. another source with no music available leaves componentname null and nothing is
     * launched.
     */
    private void launchMusicActivity() {
        Log.d(TAG, "launchMusicActivity");
        ComponentName componentname = null;
        // Relies on mTelephonyManager having been set in registerReceivers.
        String simOperator = mTelephonyManager.getSimOperatorName();

        // getMusicScource returns an int, so it is compared with enum ordinals; reordering the
        // MusicSource constants would change which sources match.
        if (mMusicUtils.getMusicScource() == SmartCarDockMusicUtils.MusicSource.MUSIC_CMP2.ordinal()
                || mMusicUtils.getMusicScource() == SmartCarDockMusicUtils.MusicSource.MUSIC_TW.ordinal()
                || mMusicUtils.getMusicScource() == SmartCarDockMusicUtils.MusicSource.MUSIC_ANDROID2.ordinal()
                || ((simOperator != null) && (simOperator.equals(VERIZON)))) {
            componentname = new ComponentName("com.motorola.china.smartcardock",
                    "com.motorola.smartcardock.music.SmartCarDockMusicMainActivity");
        } else {
            if (mMusicUtils.isMusicAvailable()) {
                componentname = new ComponentName("com.motorola.china.smartcardock",
                        "com.motorola.smartcardock.music.SmartCarDockMusicActivity");
            }
        }
        if (componentname != null) {
            Intent intent = new Intent();
            intent.setComponent(componentname);
            startActivity(intent);
        }
    }

    /**
     * BroadCastReceiver class
     */
    public class BroadCastReceiverImpl extends BroadcastReceiver {

        /**
         * A null intent or a null action does nothing, so action is dereferenced only when it is
         * non-null.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_DOCK_EVENT)) {
                        // A dock event without the extra is treated as a car dock; that
                        // case only logs.
                        int dockState = intent.getIntExtra(
                                Intent.EXTRA_DOCK_STATE,
                                Intent.EXTRA_DOCK_STATE_CAR);
                        switch (dockState) {
                            case Intent.EXTRA_DOCK_STATE_CAR:
                                if (DEBUG) {
                                    Log.d(TAG, "DOCKED_CAR");
                                }
                                break;

                            default:
                                break;
                        }
                    } else if (action.equals("com.android.music.metachanged")
                            || action.equals("com.android.music.playstatechanged")) {
                        // Both player broadcasts go straight to updateTrackInfo rather
                        // than through refreshUI.
                        updateTrackInfo();
                    } else if (action.equals("com.motorola.smartcardock.daymode")
                            && mSettingUtil.checkCarDockDayMode()) {
                        // The broadcast alone does not switch modes; the settings check
                        // must agree, so a day broadcast while settings report night is
                        // ignored. On agreement the layout is re-inflated and refilled.
                        if (DEBUG) {
                            Log.d(TAG, " ==> onReceive :  DAY_MODE_ACTIVE_ACTION");
                        }
                        mIsDayMode = true;

                        inflateLayout(mIsDayMode);
                        refreshUI();
                    } else if (action.equals("com.motorola.smartcardock.nightmode") &&
                            !mSettingUtil.checkCarDockDayMode()) {
                        if (DEBUG) {
                            Log.d(TAG, " ==> onReceive : NIGHT_MODE_ACTIVE_ACTION");
                        }

                        // Mirrors the day branch: it acts only when the settings also
                        // report night.
                        mIsDayMode = false;

                        inflateLayout(mIsDayMode);
                        refreshUI();
                    }
                    else if (action.equals("com.motorola.smartcardock.musicpausetimeout")) {

                        // A pause timeout refreshes the whole UI, which hides the track
                        // and shows the title once music updates are no longer allowed.
                        refreshUI();
                    }
                    else {
                        if (DEBUG) {
                            Log.d(TAG, "unKnown Event received");
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the provider's value and redraws the compass icon at once; the next refreshUI resets
     * it to 0 if the compass setting is off.
     */
    @Override
    public void onDirectionChanged(int direction) {
        mHeadingType = direction;
        RefreshMapsLiveiconInfo();
    }

    /**
     * Does nothing while views are unbound; the icon id comes from the heading type together with
     * day or night mode.
     */
    private void RefreshMapsLiveiconInfo() {

        if (mIsInitialized) {
            compass_view.setImageResource(SmartCarDockResIdUtil.getHeadingIconId(mHeadingType,
                    mIsDayMode));
        }
    }


    /**
     * Fetches the current caller's name in the background, then on the main thread sets the call
     * icon for the current mode and writes the name, or the literal "unKnown" when the lookup
     * returns null. It writes into whichever status_text_view is bound when it finishes, not the
     * one bound when it started.
     */
    private class updateCurrentCallContact extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... v) {
            return SmartCarDockCallUtil.getCurrentCallName(getApplicationContext());
        }

        @Override
        protected void onPostExecute(String name) {
            Log.d(TAG, "updateCurrentCallContact - onPostExecute");
            status_icon_view.setImageResource(mIsDayMode ?
                    R.drawable.ic_call_notif :
                    R.drawable.nm_ic_call_notif);
            if (name != null) {
                status_text_view.setText(name);
            } else {
                status_text_view.setText("unKnown");
            }
        }
    }
}
