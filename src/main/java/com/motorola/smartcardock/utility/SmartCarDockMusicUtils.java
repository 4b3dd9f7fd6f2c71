/*
 * Keeps the now-playing state of the music player for the car-dock screens. One shared instance
 * listens for the player's meta-changed and play-state-changed broadcasts and keeps their artist,
 * track and playing extras. When playback pauses a timer starts; when it runs out, music updates
 * are no longer allowed and MUSIC_PAUSE_TIMEOUT is broadcast, and playing again cancels it. The
 * player is the first known music app that is installed, in MusicSource order.
 */
package com.motorola.smartcardock.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public class SmartCarDockMusicUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "SmartCarDockMusicUtils";

    public static final String MUSIC_PAUSE_TIMEOUT = "com.motorola.smartcardock.musicpausetimeout";

    /** How long a paused track stays on the status strips **/
    public static final int PAUSE_TIMEOUT = 5 * 60 * 1000;

    /**
     * The music players known, each with its package; getMusicScource returns an ordinal.
     */
    public enum MusicSource {
        MUSIC_NONE(null),
        MUSIC_ANDROID("com.android.music"),
        MUSIC_ANDROID2("com.google.android.music"),
        MUSIC_CMP2("com.motorola.cmp2"),
        MUSIC_TW("com.sec.android.app.music");

        private final String mPackageName;

        MusicSource(String packageName) {
            mPackageName = packageName;
        }
    }

    private static SmartCarDockMusicUtils sInstance = null;

    private Context mContext;
    private SmartCarDockSettingUtil mSettingUtil;
    private Handler mHandler = new Handler();
    private String mArtistName = null;
    private String mTrackName = null;
    private boolean mIsPlaying = false;
    private boolean mPauseTimerRunning = false;
    private boolean mPauseTimedOut = false;

    private final BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mArtistName = intent.getStringExtra("artist");
            mTrackName = intent.getStringExtra("track");
            setPlaying(intent.getBooleanExtra("playing", false));
            if (DEBUG) Log.d(TAG, intent.getAction() + ": " + mArtistName + " - " + mTrackName
                    + ", playing " + mIsPlaying);
        }
    };

    private final Runnable mPauseTimeout = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) Log.d(TAG, "music pause timeout");
            mPauseTimerRunning = false;
            mPauseTimedOut = true;
            mContext.sendBroadcast(new Intent(MUSIC_PAUSE_TIMEOUT));
        }
    };

    private SmartCarDockMusicUtils(Context context) {
        mContext = context;
        mSettingUtil = new SmartCarDockSettingUtil(context);
        IntentFilter filter = new IntentFilter(SmartCarDockConstants.MUSIC_META_CHANGED);
        filter.addAction(SmartCarDockConstants.PLAYSTATE_CHANGED);
        mContext.registerReceiver(mMusicReceiver, filter);
    }

    public static synchronized SmartCarDockMusicUtils getInstace(Context context) {
        if (sInstance == null) {
            sInstance = new SmartCarDockMusicUtils(context);
        }
        return sInstance;
    }

    private void setPlaying(boolean playing) {
        mIsPlaying = playing;
        if (playing) {
            mHandler.removeCallbacks(mPauseTimeout);
            mPauseTimerRunning = false;
            mPauseTimedOut = false;
        } else if (!mPauseTimerRunning && !mPauseTimedOut) {
            mPauseTimerRunning = true;
            mHandler.postDelayed(mPauseTimeout, PAUSE_TIMEOUT);
        }
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * True while a track is known and it plays, or has been paused for less than PAUSE_TIMEOUT.
     */
    public boolean updateAllowed() {
        return mTrackName != null && !mPauseTimedOut;
    }

    public int getMusicScource() {
        for (MusicSource source : MusicSource.values()) {
            if (source.mPackageName != null && mSettingUtil.checkPackage(source.mPackageName)) {
                return source.ordinal();
            }
        }
        return MusicSource.MUSIC_NONE.ordinal();
    }

    public boolean isMusicAvailable() {
        return getMusicScource() != MusicSource.MUSIC_NONE.ordinal();
    }

    public void launchCurrentlyPlayingMusicActivity(Context context) {
        String packageName = MusicSource.values()[getMusicScource()].mPackageName;
        if (packageName != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void cleanUp() {
        mContext.unregisterReceiver(mMusicReceiver);
        mHandler.removeCallbacks(mPauseTimeout);
        synchronized (SmartCarDockMusicUtils.class) {
            sInstance = null;
        }
    }
}
