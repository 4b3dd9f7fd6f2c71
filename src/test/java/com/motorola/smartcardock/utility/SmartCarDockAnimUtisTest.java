/*
 * Checks the track marquee on a 200-pixel-wide horizontal scroll strip. Content wider than the
 * strip scrolls a fixed number of passes, and content that fits does not move. The repeat-forever
 * mode keeps scrolling until aborted, and then returns to the start and stops.
 */
package com.motorola.smartcardock.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.motorola.smartcardock.CarDockTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SmartCarDockAnimUtisTest extends CarDockTestBase {

    private HorizontalScrollView mScroll;
    private View mContent;
    /** Passes seen: each time the strip leaves its start **/
    private int mPasses;

    /**
     * Builds a new activity holding a 200-wide, 50-high scroll view whose child has the given
     * width. The scroll listener counts a pass each time the x offset leaves 0.
     */
    private Activity stripOfWidth(int contentWidth) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mScroll = new HorizontalScrollView(activity);
        mContent = new View(activity);
        mContent.setMinimumWidth(contentWidth);
        mScroll.addView(mContent, contentWidth, 50);
        mScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (oldX == 0 && x > 0) {
                    mPasses++;
                }
            }
        });
        activity.setContentView(mScroll, new ViewGroup.LayoutParams(200, 50));
        // 100 ms of idle lets layout settle before counting starts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Any scroll caused by layout is not counted as a pass.
        mPasses = 0;
        return activity;
    }

    /**
     * Resets the count and then runs the main looper for the given seconds.
     */
    private int passesWithin(int seconds) {
        mPasses = 0;
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return mPasses;
    }

    @Test
    public void aWideStripScrollsAFewPassesAndAFittingOneStays() {
        // 260 is wider than the 200-pixel strip, so the content must scroll.
        Activity activity = stripOfWidth(260);
        SmartCarDockAnimUtis marquee = new SmartCarDockAnimUtis(activity);
        marquee.repeatTrackAnimation(mContent, mScroll);
        // Within 30 seconds the default marquee makes exactly three passes.
        assertEquals(3, passesWithin(30));

        // The same marquee is reused on a new 150-wide strip, which fits within 200 and is not
        // scrolled.
        stripOfWidth(150);
        marquee.repeatTrackAnimation(mContent, mScroll);
        assertEquals(0, passesWithin(5));
    }

    @Test
    public void aForeverStripRunsUntilAbortedAndGoesBackToItsStart() {
        Activity activity = stripOfWidth(260);
        // The extra true argument selects the repeat-forever mode.
        SmartCarDockAnimUtis marquee = new SmartCarDockAnimUtis(activity, true);
        marquee.repeatTrackAnimation(mContent, mScroll);
        assertTrue(passesWithin(30) > 3);
        marquee.abortRepeatTrackAnimation();
        // Aborting puts the scroll back at x 0, and no further passes follow.
        assertEquals(0, mScroll.getScrollX());
        assertEquals(0, passesWithin(5));
    }
}
