/*
 * Runs the car-dock phone home screen: four large tiles open recent calls, favorites, the dialer
 * or in-call screen, and the contact list, and a bottom status panel shows the active call, the
 * current music track, or a plain title. The layout is inflated again in a day or night variant
 * whenever the mode may have changed (create, resume, auto-mode broadcast), so every view field is
 * reassigned and every listener rebound each time. Call-state, music, music-timeout and Bluetooth
 * events all end in updateMusicCallStatus or the setting helper, which redraw the panel. Receivers
 * registered in onCreate are released in onDestroy; the auto-mode receiver lives only between
 * onResume and onPause.
 */
package com.motorola.smartcardock.phone;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.main.SmartCarDockActivity;
import com.motorola.smartcardock.utility.SmartCarDockAnimUtis;
import com.motorola.smartcardock.utility.SmartCarDockCallUtil;
import com.motorola.smartcardock.utility.SmartCarDockConstants;
import com.motorola.smartcardock.utility.SmartCarDockMusicUtils;

/**
 * Implements OnClickListener so that a single onClick dispatches on view id for the tiles, the
 * back and Bluetooth buttons and the status panel.
 */
public class SmartCarDockCallingMainActivity extends SmartCarDockActivity implements
                OnClickListener, SmartCarDockConstants {

    private final static String TAG = SmartCarDockCallingMainActivity.class.getSimpleName();

    /** Message to update music status **/
    private static final int UPDATE_UI = 0;

    /** Animation TimeOut value **/
    private static final int MARQUEE_ANIMATION_DELAY = 1500;

    /** Message to repeat the track animation **/
    private static final int TRACK_ANIMATION = 1;

    /** Message id to show bluetooth setting activity in car dock **/
    private static final int SHOW_BT_SETTING = 2;

    /** Intent Receiver for Auto Modes **/
    private IntentFilter mAutoModeEventFilter;
    /**
     * Registered in onResume and unregistered in onPause, so mode broadcasts are handled only
     * while the screen is in the foreground; onResume reads the mode again to catch any change
     * made while paused.
     */
    private AutoModeEventReceiver mAutoModeEventReceiver;

    /**
     * These tile views and their labels belong to the current content view and are replaced on
     * every inflateLayout, so a reference held across a mode switch would point at a view that is
     * no longer shown.
     */
    private LinearLayout mRecentButton = null;
    private LinearLayout mFavoriteButton = null;
    private LinearLayout mVoicemailButton = null;
    private LinearLayout mDialerButton = null;

    private TextView mRecentText = null;
    private TextView mFavoriteText = null;
    private TextView mVoicemailText = null;
    private TextView mDialerText = null;

    /**
     * Selects the day or night layout, icons and text colors; it is read from mSettingUtil on
     * create, on resume and on each auto-mode broadcast, and never set from the broadcast action
     * itself.
     */
    private boolean mIsDayMode = true;

    /** Specifies whether key events are passed on to the activity **/
    private boolean pipeKeys = true;

    private ImageButton mBack = null;
    private ImageButton mBluetoothButton;

    /**
     * The clickable highlight behind the status panel; its background swaps between highlight and
     * focused drawables while the panel is clickable, and is cleared to none when it is not.
     */
    private View mStatusHLButton = null;
    private View mCallOrMusicView = null;

    private TextView mCallOrMusicTextPart1 = null;

    private TextView mCallOrMusicTextPart2 = null;

    private ImageView mCallMusicImage = null;

    private TextView mTitleText = null;

    /**
     * Smart Modes Call config
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Registered for call-state changes in onCreate and removed with LISTEN_NONE in onDestroy, so
     * the panel follows call start and end for the whole life of the activity.
     */
    private SmartModesPhoneStateListener mPhoneStateListener;

    /** Music Change event Receiver Filter **/
    private IntentFilter mMusicEventFilter;
    private MusicMetaChangeReceiver mMusicMetaReceiver;
    /**
     * The scroll container that the track animation moves, together with mCallOrMusicView, when
     * artist and track text is too long to fit.
     */
    private HorizontalScrollView scrollView;

    protected SmartCarDockMusicUtils mMusicUtils = null;
    private SmartCarDockAnimUtis mAnimUtils = null;

    /**
     * Runs on the main thread, so the view updates it triggers are legal from any caller that
     * posts to it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    updateMusicCallStatus();
                    break;
                case TRACK_ANIMATION:
                    // Resets the repeat counter before starting, so each delayed message starts a
                    // fresh marquee cycle rather than continuing an earlier count.
                    mAnimUtils.setAnimRepeatCount(0);
                    mAnimUtils.repeatTrackAnimation(mCallOrMusicView, scrollView);
                    break;
                case SHOW_BT_SETTING:
                    // Sent with a delay by mSettingUtil.handleClickBluetooth from the Bluetooth
                    // button click; the message id is passed in so the helper can post back here.
                    mSettingUtil.showBluetoothSetting(mBluetoothButton, mIsDayMode);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Fires when the music-pause timer broadcast arrives, so the panel can drop the music status
     * once updateAllowed no longer permits it; other actions are ignored.
     */
    public BroadcastReceiver musicTimeoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.motorola.smartcardock.musicpausetimeout")) {
                    updateMusicCallStatus();
                }

            }
        }
    };

    /** Receiver to receiver Bluetooth ON/OFF Brodcast from Car Dock **/
    private final BroadcastReceiver mCardockBluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole broadcast is handed to the setting helper, which picks the button image
            // from the new adapter state and the current mode.
            mSettingUtil.updateBluetoothState(intent, mBluetoothButton, mIsDayMode);
        }
    };

    /**
     * Name of the vvm app's preference file, opened through that app's package context in
     * performOperatorBasedVoicemailAction.
     */
    private static String vvmPreferenceFileName = "com.motorola.vvm_preferences";

    private static final String VERIZON = "Verizon";

    /**
     * Overriding onCreate method of Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that key events are passed on from the very start of the
        // activity's life.
        pipeKeys = true;

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFormat(PixelFormat.RGB_565);

        // Check mode for changing theme accrodingly
        mIsDayMode = mSettingUtil.checkCarDockDayMode();

        // Inflate Layout file
        inflateLayout();

        // Initialize util objects
        mMusicUtils = SmartCarDockMusicUtils.getInstace(getApplicationContext());
        // The music helper is a shared instance built on the application context, while the
        // animation helper is tied to this activity.
        mAnimUtils = new SmartCarDockAnimUtis(this, true);

        // Get telephony manager and call state listener
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Must exist before listen is called; its callback only redraws the panel and ignores the
        // state and number it receives.
        mPhoneStateListener = new SmartModesPhoneStateListener();

        // Register phone listener
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Register to listen for Music wrapper changes
        mMusicMetaReceiver = new MusicMetaChangeReceiver();
        // The music receiver handles both track-change and play-state-change actions with the same
        // redraw.
        mMusicEventFilter = new IntentFilter("com.android.music.metachanged");
        mMusicEventFilter.addAction("com.android.music.playstatechanged");
        // Registered once here and unregistered in onDestroy, so music changes also update the
        // panel while the screen is paused; the redraw then runs against the views of the last
        // inflated layout.
        registerReceiver(mMusicMetaReceiver, mMusicEventFilter);

        // Register to timer broadcast
        IntentFilter musicTimeOutFilter = new IntentFilter();
        musicTimeOutFilter.addAction("com.motorola.smartcardock.musicpausetimeout");
        registerReceiver(musicTimeoutReceiver, musicTimeOutFilter);

        // Register to get Bluetooth State Action in Car Dock
        IntentFilter dockBluetoothFilter = new IntentFilter();
        dockBluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mCardockBluetoothStateChangeReceiver, dockBluetoothFilter);

        // Register to listen to auto modes
        mAutoModeEventReceiver = new AutoModeEventReceiver();
        // Only the filter is built here; registration waits for onResume so that the pairing with
        // unregisterReceiver in onPause stays balanced across repeated pause and resume cycles.
        mAutoModeEventFilter = new IntentFilter();
        mAutoModeEventFilter.addAction("com.motorola.smartcardock.daymode");
        mAutoModeEventFilter.addAction("com.motorola.smartcardock.nightmode");

    }

    /**
     * Overriding onResume method of Activity
     */
    @Override
    public void onResume() {
        pipeKeys = true;
        // After the mode is read again, the layout is re-inflated, colors are applied and the
        // panel is redrawn, in that order, because setTextColor and updateMusicCallStatus work on
        // the freshly inflated views.
        super.onResume();
        Log.d(TAG, "onResume()");

        // AutoModes event listening registration receiver
        registerReceiver(mAutoModeEventReceiver, mAutoModeEventFilter);

        // Check for mode
        mIsDayMode = mSettingUtil.checkCarDockDayMode();

        // Inflate layout based on mode
        inflateLayout();

        // Set the TextColors based on mode
        setTextColor();

        // Update Music state, if any
        updateMusicCallStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Stops passing keys on before the base class pauses, so presses that arrive during the
        // transition are consumed here.
        pipeKeys = false;
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that was never
        // registered throws, so the two calls have to stay paired.
        unregisterReceiver(mAutoModeEventReceiver);
    }

    /**
     * Overriding onDestroy method of Activity
     */
    @Override
    public void onDestroy() {
        pipeKeys = false;

        super.onDestroy();

        Log.d(TAG, "onDestroy()");

        // These three receivers were registered in onCreate and are released only here.
        unregisterReceiver(mMusicMetaReceiver);
        unregisterReceiver(musicTimeoutReceiver);
        unregisterReceiver(mCardockBluetoothStateChangeReceiver);

        // LISTEN_NONE detaches the listener so no call-state callback reaches the destroyed
        // activity.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        pipeKeys = true;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys stop reaching the base class once state is being saved, and are restored in
        // onRestoreInstanceState or onResume.
        pipeKeys = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Overriding onKeyDown method of Activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so that an event that is not passed on is reported as handled and
        // consumed, for example when pipeKeys is false or a monkey test is running.
        boolean result = true;
        if (!ActivityManager.isUserAMonkey() && pipeKeys) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Overriding onKeyUp method of Activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Same gate as onKeyDown, so a key-up is never passed on without its key-down.
        if (!ActivityManager.isUserAMonkey() && pipeKeys) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Called from the status panel's touch listener: a press shows the focused drawable, and a
     * release or cancel returns to the highlight drawable, so the highlight never stays stuck when
     * a gesture is aborted.
     */
    private void handleTouchEventForButtonHL(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "handle MotionEvent.ACTION_DOWN");
            mStatusHLButton.setBackgroundResource(R.drawable.button_focused);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d(TAG, "handle MotionEvent.ACTION_UP");
            mStatusHLButton.setBackgroundResource(R.drawable.button_highlight);
        }
    }

    /**
     * A null listener turns the status panel into a plain title (no highlight, no touch or click
     * handling); a non-null one makes both the panel layout and the highlight button clickable and
     * adds press feedback.
     */
    private void setStatusPanelClickable(OnClickListener l) {
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.BottomLayout);
        View callOrMusicView = bottomLayout.findViewById(R.id.callorplay_title_lyt);
        // Looked up again from BottomLayout, so it is the same view inflateLayoutTitle stored in
        // mCallOrMusicView for the current layout.
        callOrMusicView.setOnClickListener(l);

        if (l == null) {
            mStatusHLButton.setBackgroundResource(0);
            mCallOrMusicView.setOnTouchListener(null);
        } else {
            mStatusHLButton.setBackgroundResource(R.drawable.button_highlight);
            mCallOrMusicView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d(TAG, "action =" + event.getAction() + ". ref: 0-down, 1-up, 2-move, 3-cancel");
                    handleTouchEventForButtonHL(v, event);
                    // Returning false leaves the event unconsumed, so the normal click still
                    // reaches onClick after the highlight changes.
                    return false;
                }
            });
        }

        mStatusHLButton.setOnClickListener(l);
    }

    /**
     * Inflate layout view based on day / night mode
     */
    protected void inflateLayout() {
        Log.d(TAG, "inflateLayout");

        // The layout is inflated with no parent and then set as the whole content view, which
        // discards the previous views and their listeners.
        LinearLayout carDockParent = null;
        if (mIsDayMode) {
            carDockParent = (LinearLayout) getLayoutInflater().inflate(R.layout.sm_calling_main,
                            null);
        } else {
            carDockParent = (LinearLayout) getLayoutInflater().inflate(R.layout.sm_calling_main_nm,
                            null);
        }
        // On a failed inflation the fields keep pointing at the old views and no listeners are
        // rebound.
        if (carDockParent == null) {
            Log.e(TAG, "Layout file not found to inflate");
        } else {

            setContentView(carDockParent);

            // Set values of each icon
            mRecentButton = (LinearLayout) findViewById(R.id.top_left_icon);
            mRecentButton.setOnClickListener(this);

            mFavoriteButton = (LinearLayout) findViewById(R.id.top_right_icon);
            mFavoriteButton.setOnClickListener(this);

            mVoicemailButton = (LinearLayout) findViewById(R.id.bottom_left_icon);
            mVoicemailButton.setOnClickListener(this);

            mDialerButton = (LinearLayout) findViewById(R.id.bottom_right_icon);
            mDialerButton.setOnClickListener(this);

            mRecentText = (TextView) findViewById(R.id.TextView01);
            mFavoriteText = (TextView) findViewById(R.id.TextView02);
            mVoicemailText = (TextView) findViewById(R.id.TextView03);
            mDialerText = (TextView) findViewById(R.id.TextView04);

            // get UI component
            inflateLayoutTitle();
        }
    }

    /**
     * Collects the bottom panel views from the new layout and applies the mode-specific back icon
     * and Bluetooth button state; updateMusicCallStatus and setTextColor depend on these fields
     * being current.
     */
    private void inflateLayoutTitle() {
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.BottomLayout);

        mStatusHLButton = findViewById(R.id.status_hl_button);
        mCallOrMusicView = bottomLayout.findViewById(R.id.callorplay_title_lyt);

        mCallMusicImage = (ImageView) bottomLayout.findViewById(R.id.callorplay_icon);
        mTitleText = (TextView) bottomLayout.findViewById(R.id.title);
        // The default title shown when there is neither a call nor music, and restored on every
        // inflation.
        mTitleText.setText(R.string.calls);

        mBack = (ImageButton) bottomLayout.findViewById(R.id.back_button);
        mBack.setOnClickListener(this);

        mBack.setImageResource(mIsDayMode ? R.drawable.ic_back : R.drawable.nm_ic_back_inactive);

        mBluetoothButton = (ImageButton) findViewById(R.id.bluetooth_button);
        mBluetoothButton.setOnClickListener(this);
        // The Bluetooth button is refreshed on each inflation because the new view starts with the
        // layout's default image.
        mSettingUtil.setBluetoothButton(mBluetoothButton, mIsDayMode);

        mCallOrMusicTextPart1 = (TextView) bottomLayout.findViewById(R.id.callorplay_title_part1);
        mCallOrMusicTextPart2 = (TextView) bottomLayout.findViewById(R.id.callorplay_title_part2);

        scrollView = (HorizontalScrollView) findViewById(R.id.callorplay_scrollview);
    }

    /**
     * Overriding onClick method for CallingMain Activity.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // Clicks are ignored for a null view and while a monkey test runs, so automated tests
        // cannot launch other activities from here.
        if (v != null && !ActivityManager.isUserAMonkey()) {
            int id = v.getId();

            // Perform Haptic Feedback
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Haptic feedback has already fired for every id by this point, including ids that
            // fall through to the default case.
            switch (id) {
                case R.id.top_left_icon:
                    Log.v(TAG, "Clicked Recent");
                    Intent recent = new Intent(Intent.ACTION_MAIN);
                    // NEW_TASK starts the recent-calls screen in its own task, named by explicit
                    // package and class.
                    recent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    recent
                                    .setClassName(
                                                    "com.motorola.china.smartcardock",
                                                    "com.motorola.smartcardock.phone.SmartCarDockRecentActivity");
                    startActivity(recent);
                    break;
                case R.id.top_right_icon:
                    Log.v(TAG, "Clicked Favorites");
                    Intent fav = new Intent(Intent.ACTION_MAIN);
                    fav.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fav
                                    .setClassName(
                                                    "com.motorola.china.smartcardock",
                                                    "com.motorola.smartcardock.phone.SmartCarDockFavoriteActivity");
                    startActivity(fav);
                    break;
                case R.id.bottom_left_icon:
                    Log.v(TAG, "Clicked Calling");
                    // While the phone is off-hook the tile brings back the in-call screen;
                    // otherwise it opens the touch dialer.
                    TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if ((mTelephonyMgr != null)
                                    && (mTelephonyMgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        SmartCarDockCallUtil.showCallScreen(this);
                    }
                    else {
                        Intent phone_intent = new Intent(
                                        "com.android.phone.action.TOUCH_DIALER");
                        phone_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The INTENT_SENDER extra with CARDOCK_SENT marks the request as sent from
                        // the car dock to the receiving activity.
                        phone_intent.putExtra("INTENT_SENDER",
                                        "CARDOCK_SENT");
                        phone_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(phone_intent);

                    }
                    break;
                case R.id.bottom_right_icon:
                    Log.v(TAG, "Clicked Contacts");

                    // This tile opens the contact list through a LIST_CONTACTS intent and carries
                    // the same car-dock sender extra.
                    Intent intent = new Intent(
                                    "com.android.contacts.action.LIST_CONTACTS");

                    intent.putExtra("INTENT_SENDER",
                                    "CARDOCK_SENT");

                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    startActivity(intent);

                    break;
                case R.id.back_button:
                    finish();
                    break;
                // The highlight button and the panel layout share one action: a running call takes
                // priority over music, and nothing happens when neither applies.
                case R.id.status_hl_button:
                case R.id.callorplay_title_lyt:
                    // Handle music / call status view click
                    Log.v(TAG, "Clicked music call status bar");
                    if (SmartCarDockCallUtil.isCallActive(getApplicationContext())) {
                        SmartCarDockCallUtil.showCallScreen(this);
                    } else if (mMusicUtils.updateAllowed()) {
                        Log.d(TAG, "Launching music activity");
                        mMusicUtils.launchCurrentlyPlayingMusicActivity(this);
                    }
                    break;
                case R.id.bluetooth_button:
                    // The helper gets the handler and SHOW_BT_SETTING so it can post the settings
                    // request back through mHandler.
                    mSettingUtil
                                    .handleClickBluetooth(mBluetoothButton, mHandler,
                                                    SHOW_BT_SETTING, mIsDayMode);
                    break;
                default:
                    Log.e(TAG, "Something wrong clicked");
                    break;
            }
        }

    }

    /**
     * Perform actions based on Telephony Operator.
     */
    private void performOperatorBasedVoicemailAction() {
        // Ends as true only if, for the matching operator, the vvm app is found, its stored
        // subscription state equals 2, and at least one message matches the unheard query.
        boolean isVVMInstalledandSubscribed;
        // For the operator held in the VERIZON constant the vvm app may be opened; every other
        // operator dials the voicemail number straight away.
        String simOperator = mTelephonyManager.getSimOperatorName();
        Log.d(TAG, "SIM Operator = " + simOperator);
        String voicemailNumber = mTelephonyManager.getVoiceMailNumber();
        Log.d(TAG, "Retrieved voicemailNumber = " + voicemailNumber);

        // check if its for verizon
        if (simOperator.contains(VERIZON)) {

            // check if vvm app is installed
            PackageManager pm = getPackageManager();
            // A NameNotFoundException here means the vvm package is not installed, and the flag
            // starts as false.
            try {
                pm.getPackageInfo("com.motorola.vvm", PackageManager.GET_ACTIVITIES);
                isVVMInstalledandSubscribed = true;
            } catch (NameNotFoundException e) {
                Log.d(TAG, "performOperatorBasedVoicemailAction: Exception in getting the packageinfo");
                isVVMInstalledandSubscribed = false;
            }

            // Get handle to sharedPreferences for accessing vvm's preference
            // variables
            Context otherAppsContext = null;
            // A failure leaves otherAppsContext null, and the subscription check below is skipped.
            try {
                otherAppsContext = createPackageContext("com.motorola.vvm", 0);
            } catch (NameNotFoundException e) {

            }

            if (otherAppsContext != null) {
                SharedPreferences sharedPreferences = otherAppsContext.getSharedPreferences(
                                vvmPreferenceFileName, Context.MODE_WORLD_READABLE);
                // A missing key reads as 0, so only a stored value of exactly 2 marks the vvm app
                // as usable.
                int vvmSubscribed = sharedPreferences.getInt("substate", 0);
                Log.d(TAG, "vvmSubscribed is " + vvmSubscribed);
                if (vvmSubscribed != 2) {
                    isVVMInstalledandSubscribed = false;
                } else {
                    isVVMInstalledandSubscribed = true;
                }
            }
            Log.d(TAG, "VVM Application installed  and subscribed= "
                            + isVVMInstalledandSubscribed);

            Uri vvmUri = Uri.parse("content://com.motorola.vvm.provider/vvm_msgs");

            Cursor mCursor_new = null;
            String[] mProjection = {
                            "vvm_callerid", "vvm_mid"
            };
            String mSortOrder = "vvm_time DESC";
            // Selects messages that are unheard, not deleted and carrying data, newest first; only
            // the count of matching rows is used.
            String mSelection = "vvm_heard=0 and vvm_deleted != 1 and vvm_data is not null";
            // Any query failure ends the method without opening the vvm app or dialing.
            try {
                mCursor_new = getContentResolver().query(vvmUri, mProjection, mSelection, null,
                                mSortOrder);
            } catch (Exception e) {
                Log.e(TAG, "Exception while reading CallLogs" + e + e.getMessage());
                return;
            }

            if (mCursor_new != null) {
                mCursor_new.moveToFirst();
                int mTotalNum = mCursor_new.getCount();
                // With no matching messages the number is dialed instead; for example, a
                // subscribed app with 0 unheard messages still leads to a call.
                if (mTotalNum <= 0) {
                    isVVMInstalledandSubscribed = false;
                    Log.d(TAG, "No unread voicemails");
                }
                mCursor_new.close();
            }

            // if vvm isn't usable then call the voicemail number
            if (isVVMInstalledandSubscribed) {
                // Opens the car-dock voicemail screen by explicit class in a new task.
                Intent voicemail = new Intent(Intent.ACTION_MAIN);
                voicemail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                voicemail.setClassName("com.motorola.smartcardock",
                                "com.motorola.smartcardock.phone.SmartCarDockVoiceMailActivity");

                startActivity(voicemail);

            } else {
                boolean success = callVoiceMailNumber(voicemailNumber);
                Log.d(TAG, "Call to Verizon voicemail number, success = " + success);
            }

        }
        // For other operators
        else {
            boolean success = callVoiceMailNumber(voicemailNumber);
            Log.d(TAG, "call to " + simOperator + " voicemail number, success = " + success);
            // callVoiceMailNumber returns false only when no number is set.
            if (!success) {
                Toast.makeText(this,
                                getResources().getString(R.string.voicemail_not_enabled),
                                Toast.LENGTH_SHORT).show();
                Log.d(TAG, "No voicemail found. Voicemail may not be enabled");
            }
        }
    }

    /**
     * Method to make the call to voice mail number
     * 
     * @param voiceMailNumber
     */
    private boolean callVoiceMailNumber(String voiceMailNumber) {
        // Returns true once the call intent has been started, and false only for a null or empty
        // number, after showing a toast.
        boolean retValue = true;

        Log.d(TAG, "Retrieved voicemailNumber = " + voiceMailNumber);
        if (voiceMailNumber == null || voiceMailNumber.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.voicemail_not_enabled),
                            Toast.LENGTH_SHORT).show();
            Log.d(TAG, "No voicemail number found");
            retValue = false;
        } else {
            // The number is wrapped as a tel: URI and sent with the privileged call action, which
            // places the call directly without the dialer.
            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                            "tel", voiceMailNumber, null));
            startActivity(intent);
        }

        return retValue;
    }

    /**
     * For updating Call/Music status. In case a call is active the call
     * status is visible, otherwise the music status if allowed, else the
     * default title.
     */
    protected void updateMusicCallStatus() {
        // Chooses among three panel states, with a call taking priority over music and music over
        // the default title; any exception, such as one from views that were not set, is logged
        // and the panel is left as it was.
        try {
            // In the call branch the contact name is filled in later by UpdateCurrentCallContact,
            // which also schedules the marquee.
            if (SmartCarDockCallUtil.isCallActive(getApplicationContext())) {
                mCallMusicImage.setVisibility(View.VISIBLE);
                mCallMusicImage.setImageResource(mIsDayMode ? R.drawable.ic_call_notif
                                : R.drawable.nm_ic_call_notif);
                mCallOrMusicTextPart1.setVisibility(View.VISIBLE);
                mCallOrMusicTextPart2.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.INVISIBLE);

                // Stops any music marquee that is pending or running so it does not scroll the
                // call text.
                mHandler.removeMessages(TRACK_ANIMATION);
                mAnimUtils.abortRepeatTrackAnimation();
                new UpdateCurrentCallContact().execute();
                // The call text runs after execute but before onPostExecute, since onPostExecute
                // runs later on this same thread, so the second text part is blank while the name
                // is being fetched.
                mCallOrMusicTextPart2.setText("");

                setStatusPanelClickable(this);

            } else if (mMusicUtils.updateAllowed()) {

                // A pending marquee message is dropped before a new one is queued, so quick music
                // events do not stack several animations.
                mHandler.removeMessages(TRACK_ANIMATION);
                mAnimUtils.abortRepeatTrackAnimation();

                mCallMusicImage.setVisibility(View.VISIBLE);
                mCallOrMusicTextPart1.setVisibility(View.VISIBLE);
                mCallOrMusicTextPart2.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.INVISIBLE);

                mCallOrMusicTextPart1.setText(mMusicUtils.getArtistName());
                // The second part reads "- " followed by the track name, for example an artist A
                // and a track T show as "A" then "- T".
                mCallOrMusicTextPart2.setText("- " + mMusicUtils.getTrackName());

                // The image shows the play icon while music is playing and the pause icon
                // otherwise.
                if (mMusicUtils.isPlaying()) {
                    mCallMusicImage.setImageResource(mIsDayMode ? R.drawable.ic_play_small
                                    : R.drawable.nm_ic_play_small);
                } else {
                    mCallMusicImage.setImageResource(mIsDayMode ? R.drawable.ic_pause_small
                                    : R.drawable.nm_ic_pause_small);
                }

                mAnimUtils.setAnimRepeatCount(0);
                // The marquee starts 1500 ms after the text is set, and the message is handled
                // through mHandler.
                mHandler.sendEmptyMessageDelayed(TRACK_ANIMATION, MARQUEE_ANIMATION_DELAY);

                setStatusPanelClickable(this);

            } else {
                // hide music and fill view with default text
                mCallMusicImage.setVisibility(View.INVISIBLE);
                mCallOrMusicTextPart1.setVisibility(View.INVISIBLE);
                mCallOrMusicTextPart2.setVisibility(View.INVISIBLE);
                mTitleText.setVisibility(View.VISIBLE);

                // With neither a call nor music the panel stops reacting to touch and click.
                setStatusPanelClickable(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while updateMusicCallStatus" + e + e.getMessage());
        }
    }

    /**
     * Method to set text color acc to mode
     */
    protected void setTextColor() {
        // Colors come from mSettingUtil's day and night values; an exception stops the rest of the
        // calls and is only logged.
        try {
            mRecentText.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
            mFavoriteText.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
            mVoicemailText.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
            mDialerText.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
            mTitleText.setTextColor((mIsDayMode ? mSettingUtil.mDayColor : mSettingUtil.mNightColor));
            mCallOrMusicTextPart1.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
            mCallOrMusicTextPart2.setTextColor((mIsDayMode ? mSettingUtil.mDayColor
                            : mSettingUtil.mNightColor));
        } catch (Exception e) {
            Log.e(TAG, "Exception while setTextColor" + e + e.getMessage());
        }
    }

    /**
     * For updating the call status text with the name of the current call's
     * contact.
     */
    private class UpdateCurrentCallContact extends AsyncTask<Void, Void, String> {

        /**
         * Get the contact name of the current call.
         */
        @Override
        protected String doInBackground(Void... v) {
            // Runs on a worker thread, so the contact lookup does not block the UI; it may return
            // null.
            return SmartCarDockCallUtil.getCurrentCallName(getApplicationContext());
        }

        /**
         * Updating The View as per the Contact name And Based on this Contact
         * Name CallStatus is Updated.
         */
        @Override
        protected void onPostExecute(String name) {
            Log.d(TAG, "updateCurrentCallContact - onPostExecute");
            String voicecallname = null;

            // A null name, for example when no contact matches the number, shows as "Unknown".
            if (name != null) {
                voicecallname = name;
            } else {
                voicecallname = "Unknown";
            }

            mCallOrMusicTextPart1.setText(voicecallname);
            // The marquee is scheduled only after the name is set, so it measures the final text.
            mHandler.sendEmptyMessageDelayed(TRACK_ANIMATION, MARQUEE_ANIMATION_DELAY);
        }
    }

    /**
     * For Auto Mode Event listening
     */
    public class AutoModeEventReceiver extends BroadcastReceiver {
        /**
         * Both the day and night actions lead to the same path: the mode is read again from
         * mSettingUtil rather than taken from the action, then the layout is rebuilt, recolored
         * and the panel redrawn.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                mIsDayMode = mSettingUtil.checkCarDockDayMode();
                inflateLayout();
                setTextColor();
                updateMusicCallStatus();
            }
        }
    }

    /**
     * Listener for call state changes, updates the call/music status view
     */
    private class SmartModesPhoneStateListener extends PhoneStateListener {

        public SmartModesPhoneStateListener() {
        }

        /**
         * Every call-state change, including the end of a call, redraws the panel so it moves
         * between the call, music and title states.
         */
        @Override
        public void onCallStateChanged(int state, String remoteNumber) {
            Log.d(TAG, "onCallStateChanged, state = " + state + ", incoming number = "
                            + remoteNumber);
            //update the view
            updateMusicCallStatus();
        }

    }

    /**
     * MusicMetaChangeReceiver Receiver for music playback changes.
     */
    public class MusicMetaChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive()");

            // A null action is ignored; the two music actions it was registered for both redraw
            // the panel.
            String action = intent.getAction();

            if (action != null) {

                if (action.equals("com.android.music.metachanged")) {
                    Log.d(TAG, "MUSIC_META_CHANGED [com.android.music.metachanged] received");
                    // Update views art wrt mode
                    updateMusicCallStatus();
                } else if (action.equals("com.android.music.playstatechanged")) {
                    Log.d(TAG, "PLAYSTATE_CHANGED [com.android.music.playstatechanged] received");
                    // Update views art wrt mode
                    updateMusicCallStatus();
                }
            }
        }
    }
}
