/*
 * Feeds every touch on the ad view into a GestureDetector so that gestures are recognized there.
 */
package com.seldenix.ssp.ad.t;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// NativeFeedAd的OnTouchListener
public final class NativeFeedAdImpl2TouchListener implements View.OnTouchListener {
    final NativeFeedAdImpl2 adImpl;
    final GestureDetector detector;

    public NativeFeedAdImpl2TouchListener(NativeFeedAdImpl2 adImpl, GestureDetector detector) {
        this.adImpl = adImpl;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // 点击交给手势事件去处理
        detector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own click handling and other
        // listeners still receive it.
        return false;
    }
}
