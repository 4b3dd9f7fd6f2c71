/*
 * Drives the music screen end to end, starting from the main screen's bottom-right tile. It checks
 * the artist and track shown for a meta-changed broadcast and that tapping the now-playing area
 * opens the installed player. It then checks that a paused state falls back to the no-music text
 * once the pause timeout elapses, and that the back control finishes the screen.
 */
package com.motorola.smartcardock.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.main.SmartCarDockMainActivity;
import com.motorola.smartcardock.utility.SmartCarDockConstants;
import com.motorola.smartcardock.utility.SmartCarDockMusicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SmartCarDockMusicMainActivityTest extends CarDockTestBase {

    @Test
    public void showsTheTrackThatABroadcastAnnouncesUntilThePauseTimesOut() {
        // A launchable player must be installed so the now-playing tap has a package to start.
        installLauncherApp("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity");
        SmartCarDockMainActivity main = Robolectric.buildActivity(SmartCarDockMainActivity.class)
                .setup().get();
        main.findViewById(R.id.bottom_right_icon).performClick();
        // The intent the main screen actually started is reused to build the music screen, so it
        // starts with whatever extras the tile sets.
        Intent opened = nextStartedActivity();
        SmartCarDockMusicMainActivity music = Robolectric
                .buildActivity(SmartCarDockMusicMainActivity.class, opened).setup().get();
        TextView artist = (TextView) music.findViewById(R.id.music_artist);
        TextView track = (TextView) music.findViewById(R.id.music_track);
        ImageView icon = (ImageView) music.findViewById(R.id.music_state_icon);
        // Before any music broadcast the artist line shows the no_music text.
        assertEquals(app.getString(R.string.no_music), artist.getText().toString());

        app.sendBroadcast(new Intent(SmartCarDockConstants.MUSIC_META_CHANGED)
                .putExtra("artist", "Artist").putExtra("track", "Track").putExtra("playing", true));
        // Broadcasts are delivered on the main looper, so it must be idled before the views
        // change.
        ShadowLooper.idleMainLooper();
        assertEquals("Artist", artist.getText().toString());
        // The track is shown with a "- " prefix, so "Track" becomes "- Track".
        assertEquals("- Track", track.getText().toString());
        assertEquals(View.VISIBLE, icon.getVisibility());

        music.findViewById(R.id.music_now_playing).performClick();
        assertEquals("com.google.android.music", nextStartedActivity().getComponent().getPackageName());

        // playing false marks a pause; the views keep the track until the timeout.
        app.sendBroadcast(new Intent(SmartCarDockConstants.PLAYSTATE_CHANGED)
                .putExtra("artist", "Artist").putExtra("track", "Track").putExtra("playing", false));
        // Advancing the clock by exactly PAUSE_TIMEOUT lets the pause timeout fire, after which
        // the text resets and the state icon hides.
        ShadowLooper.idleMainLooper(SmartCarDockMusicUtils.PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.no_music), artist.getText().toString());
        assertEquals(View.INVISIBLE, icon.getVisibility());

        music.findViewById(R.id.music_back).performClick();
        assertTrue(music.isFinishing());
    }
}
