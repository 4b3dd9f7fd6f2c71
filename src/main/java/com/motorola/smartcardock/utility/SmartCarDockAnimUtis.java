/*
 * Runs the marquee of a status strip: when the strip's content is wider than its scroll view, the
 * content scrolls through it from start to end, pass after pass, each pass starting again from the
 * start. A marquee built with repeatForever runs until it is aborted; otherwise it stops after
 * MAX_REPEAT_COUNT passes. Aborting stops it and puts the content back at its start.
 */
package com.motorola.smartcardock.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SmartCarDockAnimUtis {

    private static final int MAX_REPEAT_COUNT = 3;

    /** Scroll speed of the marquee **/
    private static final int PIXELS_PER_SECOND = 60;

    /** Pause at the start of each pass **/
    private static final int PASS_START_DELAY = 1000;

    private final boolean mRepeatForever;

    /** Passes done since the marquee was last started **/
    private int mAnimRepeatCount = 0;

    private ObjectAnimator mAnimator;

    private HorizontalScrollView mScrollView;

    private final Runnable mStartPass = new Runnable() {
        @Override
        public void run() {
            mAnimator.start();
        }
    };

    public SmartCarDockAnimUtis(Activity activity) {
        this(activity, false);
    }

    public SmartCarDockAnimUtis(Activity activity, boolean repeatForever) {
        mRepeatForever = repeatForever;
    }

    public void setAnimRepeatCount(int count) {
        mAnimRepeatCount = count;
    }

    public void repeatTrackAnimation(View content, HorizontalScrollView scroll) {
        abortRepeatTrackAnimation();
        int distance = content.getWidth() - scroll.getWidth();
        if (distance <= 0) {
            return;
        }
        mScrollView = scroll;
        mAnimator = ObjectAnimator.ofInt(scroll, "scrollX", 0, distance);
        mAnimator.setDuration(distance * 1000L / PIXELS_PER_SECOND);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An aborted marquee has already let go of its animator.
                if (animation != mAnimator) {
                    return;
                }
                mAnimRepeatCount++;
                mScrollView.scrollTo(0, 0);
                if (mRepeatForever || mAnimRepeatCount < MAX_REPEAT_COUNT) {
                    mScrollView.postDelayed(mStartPass, PASS_START_DELAY);
                }
            }
        });
        mScrollView.postDelayed(mStartPass, PASS_START_DELAY);
    }

    public void abortRepeatTrackAnimation() {
        if (mAnimator != null) {
            ObjectAnimator animator = mAnimator;
            mAnimator = null;
            mScrollView.removeCallbacks(mStartPass);
            animator.cancel();
            mScrollView.scrollTo(0, 0);
        }
    }
}
