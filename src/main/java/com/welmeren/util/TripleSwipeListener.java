/*
 * Callbacks that `TripleSwipeDetector` makes for a three-finger vertical swipe, each given the
 * final up event.
 */
package com.welmeren.util;

import android.view.MotionEvent;

public interface TripleSwipeListener {
    void onSwipedDown(MotionEvent e);
    void onSwipedUp(MotionEvent e);
}
