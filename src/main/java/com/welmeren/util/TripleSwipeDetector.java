/*
 * Detects a vertical swipe made with exactly three fingers from a stream of touch events and calls
 * the listener for up or down. Each gesture starts on the first finger down, tracks the highest
 * pointer count, records a start point on the first three-finger move and a latest point on every
 * one after, and decides when the last finger lifts. `dispatchTouchEvent` must receive every event
 * of a gesture in order.
 */
package com.welmeren.util;

import android.view.MotionEvent;

public class TripleSwipeDetector {

    private TripleSwipeListener swipeListener;

    private float yDown;
    private float yUp;
    private float xDown;
    private float xUp;

    private int maxTouch;

    /**
     * This value marks that no three-finger move has been recorded yet in the current gesture.
     */
    private static final float NOT_STARTED = -1;
    private static final float SWIPED_THRESHOLD = 100.0f;
    private static final int REQUIRED_SWIPE_TOUCHES = 3;

    public TripleSwipeDetector(TripleSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final int touches = ev.getPointerCount();

        if (action == MotionEvent.ACTION_DOWN) {
            // The first finger down begins a new gesture, which resets the pointer maximum and the
            // start point.
            maxTouch = 1;
            this.yDown = NOT_STARTED;
        } else {
            // Once a fourth finger has touched, every later event of the gesture is ignored until
            // the next first finger down.
            this.maxTouch = touches > this.maxTouch ? touches : this.maxTouch;
            if (this.maxTouch > REQUIRED_SWIPE_TOUCHES) { // Too many touches to be swiping
                return;
            }

            // Track the coords to see if we're detecting a swipe up or down
            if ((touches == REQUIRED_SWIPE_TOUCHES) && (action == MotionEvent.ACTION_MOVE)) {
                // The start point is taken only once per gesture, and every later three-finger
                // move just updates the end point.
                if (this.yDown == NOT_STARTED) {
                    this.yDown = ev.getY();
                    this.xDown = ev.getX();
                }
                this.yUp = ev.getY();
                this.xUp = ev.getX();
            }

            // When the last finger lifts, the event reports one pointer. The gesture counts only
            // if its maximum was exactly three.
            if ((this.maxTouch == REQUIRED_SWIPE_TOUCHES) && (touches == 1) && (action == MotionEvent.ACTION_UP)) {
                float xDiff = Math.abs(this.xUp - this.xDown);
                float yDiff = Math.abs(this.yUp - this.yDown);

                // only a mostly vertical movement beyond the threshold counts as a swipe
                if ((yDiff > xDiff) && (yDiff > SWIPED_THRESHOLD)) {
                    // Screen y grows downward, so a larger end y means a swipe down. For example,
                    // a start y of 200, an end y of 450 and an x change of 30 give a y change of
                    // 250. That exceeds both 100 and 30, so it reports a swipe down.
                    if ((this.yUp) > this.yDown) {
                        this.swipeListener.onSwipedDown(ev);
                    } else {
                        this.swipeListener.onSwipedUp(ev);
                    }
                }
            }
        }
    }

}
