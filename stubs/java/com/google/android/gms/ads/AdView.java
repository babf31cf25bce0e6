/*
 * Stand-in for the AdMob banner view: no ad is ever served. loadAd tells the listener
 * onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), later on the main thread as the real service
 * does. The view holds nothing, so it takes no room when its size is wrap_content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed view hears nothing more, as with the real service.
                if (!mDestroyed && mListener != null) {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
        // No ad is shown, so there is nothing to pause.
    }

    public void resume() {
        // No ad is shown, so there is nothing to resume.
    }

    public void destroy() {
        mDestroyed = true;
    }
}
