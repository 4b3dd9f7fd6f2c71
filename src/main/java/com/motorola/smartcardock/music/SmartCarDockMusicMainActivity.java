/*
 * Shows what the music player is playing: the play or pause icon, the artist and "- track", or a
 * no-music line once music updates are no longer allowed. The music broadcasts and the pause
 * timeout refresh it; tapping it opens the player, and the back button closes the screen. The
 * manifest's SmartCarDockMusicActivity is another name for this screen.
 */
package com.motorola.smartcardock.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.main.SmartCarDockActivity;
import com.motorola.smartcardock.utility.SmartCarDockConstants;
import com.motorola.smartcardock.utility.SmartCarDockMusicUtils;

/**
 * Keeps three views in step with the shared SmartCarDockMusicUtils instance. onCreate finds the
 * views and registers mMusicReceiver for the meta, play-state and pause-timeout broadcasts. That
 * receiver and onResume both call updateMusicInfo, which reads the shared state afresh each time.
 * The receiver stays registered from onCreate until onDestroy, so the views are refreshed even
 * while the screen is paused.
 */
public class SmartCarDockMusicMainActivity extends SmartCarDockActivity implements
        View.OnClickListener {

    private SmartCarDockMusicUtils mMusicUtils;
    private ImageView mStateIcon;
    private TextView mArtistText;
    private TextView mTrackText;

    /**
     * Ignores the intent's contents and lets updateMusicInfo read the artist, track and playing
     * state held by the shared instance.
     */
    private final BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMusicInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_music_main);
        mStateIcon = (ImageView) findViewById(R.id.music_state_icon);
        mArtistText = (TextView) findViewById(R.id.music_artist);
        mTrackText = (TextView) findViewById(R.id.music_track);
        findViewById(R.id.music_now_playing).setOnClickListener(this);
        findViewById(R.id.music_back).setOnClickListener(this);

        // Passing the application context keeps the shared instance, which outlives this screen,
        // from holding on to the activity.
        mMusicUtils = SmartCarDockMusicUtils.getInstace(getApplicationContext());
        IntentFilter filter = new IntentFilter(SmartCarDockConstants.MUSIC_META_CHANGED);
        filter.addAction(SmartCarDockConstants.PLAYSTATE_CHANGED);
        filter.addAction(SmartCarDockMusicUtils.MUSIC_PAUSE_TIMEOUT);
        registerReceiver(mMusicReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the first display as well, since no broadcast need arrive before the screen shows.
        updateMusicInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the finished activity would still be
        // a registered receiver.
        unregisterReceiver(mMusicReceiver);
    }

    private void updateMusicInfo() {
        // The colours come from the inherited mSettingUtil and are set before the branch, so the
        // track and no-music lines both follow day or night mode.
        boolean isDayMode = mSettingUtil.checkCarDockDayMode();
        int color = isDayMode ? mSettingUtil.mDayColor : mSettingUtil.mNightColor;
        mArtistText.setTextColor(color);
        mTrackText.setTextColor(color);
        // False when no track is known yet or the pause has timed out; INVISIBLE keeps the icon's
        // space, so the text does not shift.
        if (mMusicUtils.updateAllowed()) {
            if (mMusicUtils.isPlaying()) {
                mStateIcon.setImageResource(isDayMode ? R.drawable.ic_play_small
                        : R.drawable.nm_ic_play_small);
            } else {
                mStateIcon.setImageResource(isDayMode ? R.drawable.ic_pause_small
                        : R.drawable.nm_ic_pause_small);
            }
            mStateIcon.setVisibility(View.VISIBLE);
            mArtistText.setText(mMusicUtils.getArtistName());
            // The track is non-null here because updateAllowed checked it, but the artist may be
            // null, which shows as empty.
            mTrackText.setText("- " + mMusicUtils.getTrackName());
        } else {
            mStateIcon.setVisibility(View.INVISIBLE);
            mArtistText.setText(R.string.no_music);
            mTrackText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_now_playing:
                // Opens the first installed known player; with none installed nothing happens.
                mMusicUtils.launchCurrentlyPlayingMusicActivity(this);
                break;
            case R.id.music_back:
                finish();
                break;
            default:
                break;
        }
    }
}
