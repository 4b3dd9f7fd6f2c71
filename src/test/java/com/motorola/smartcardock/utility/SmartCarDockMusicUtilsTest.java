/*
 * Checks the music-state singleton. Updates are allowed only once a track is announced, and a
 * pause is kept for PAUSE_TIMEOUT unless playing resumes. Timing out sends one MUSIC_PAUSE_TIMEOUT
 * broadcast and stops updates, and the music source is the highest-ranked known player that is
 * installed.
 */
package com.motorola.smartcardock.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.motorola.smartcardock.CarDockTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SmartCarDockMusicUtilsTest extends CarDockTestBase {

    /**
     * Sends a music broadcast with fixed artist and track, then idles so the receiver has run.
     */
    private void announce(String action, boolean playing) {
        app.sendBroadcast(new Intent(action).putExtra("artist", "Artist")
                .putExtra("track", "Track").putExtra("playing", playing));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts MUSIC_PAUSE_TIMEOUT broadcasts among all broadcasts recorded for the application.
     */
    private int timeouts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SmartCarDockMusicUtils.MUSIC_PAUSE_TIMEOUT.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aPauseTimesOutUnlessPlayingStartsAgain() {
        SmartCarDockMusicUtils music = SmartCarDockMusicUtils.getInstace(app);
        assertFalse("no track yet", music.updateAllowed());
        announce(SmartCarDockConstants.MUSIC_META_CHANGED, true);
        assertTrue(music.updateAllowed());
        assertTrue(music.isPlaying());

        announce(SmartCarDockConstants.PLAYSTATE_CHANGED, false);
        // Resuming one second before the timeout cancels it; a full further PAUSE_TIMEOUT then
        // passes with no timeout broadcast.
        ShadowLooper.idleMainLooper(SmartCarDockMusicUtils.PAUSE_TIMEOUT - 1000, TimeUnit.MILLISECONDS);
        announce(SmartCarDockConstants.PLAYSTATE_CHANGED, true);
        ShadowLooper.idleMainLooper(SmartCarDockMusicUtils.PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
        assertTrue(music.updateAllowed());
        assertEquals(0, timeouts());

        announce(SmartCarDockConstants.PLAYSTATE_CHANGED, false);
        // Right after a pause, updates are still allowed.
        assertTrue("paused within the timeout", music.updateAllowed());
        // After the full timeout, updates stop and exactly one timeout broadcast has been sent.
        ShadowLooper.idleMainLooper(SmartCarDockMusicUtils.PAUSE_TIMEOUT, TimeUnit.MILLISECONDS);
        assertFalse(music.updateAllowed());
        assertEquals(1, timeouts());
    }

    @Test
    public void theSourceIsTheFirstKnownPlayerInstalled() {
        SmartCarDockMusicUtils music = SmartCarDockMusicUtils.getInstace(app);
        // With no players installed the source is MUSIC_NONE and music is unavailable.
        assertEquals(SmartCarDockMusicUtils.MusicSource.MUSIC_NONE.ordinal(), music.getMusicScource());
        assertFalse(music.isMusicAvailable());
        installLauncherApp("com.sec.android.app.music", "com.sec.android.app.music.MusicActivity");
        installLauncherApp("com.motorola.cmp2", "com.motorola.cmp2.Player");
        // With two known players installed, MUSIC_CMP2 is chosen, so it ranks before the other
        // one.
        assertEquals(SmartCarDockMusicUtils.MusicSource.MUSIC_CMP2.ordinal(), music.getMusicScource());
        assertTrue(music.isMusicAvailable());
        music.launchCurrentlyPlayingMusicActivity(app);
        Intent started = nextStartedActivity();
        assertEquals("com.motorola.cmp2", started.getComponent().getPackageName());
        // The launch carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from an application context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
