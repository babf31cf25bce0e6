/*
 * Stand-in for the ripple library's RippleView: a RelativeLayout that draws no ripple. It claims a
 * touch, and when the touch ends it posts onRippleAnimationEnd() to its listener, as a real ripple
 * ends after the touch. It runs no click itself: lollipin's keyboard button (its parent) runs its
 * own click from the same touch and posts it first, so the listener hears of the ripple's end
 * after the click has run. The rv_* attributes of stubs/res/values/attrs.xml are accepted from
 * layouts and not used.
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private RippleAnimationListener mRippleAnimationListener;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        mRippleAnimationListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRippleAnimationListener != null) {
                            mRippleAnimationListener.onRippleAnimationEnd();
                        }
                    }
                });
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
