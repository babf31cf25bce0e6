/*
 * Stand-in for the Audience Network banner view: no ad is ever served. loadAd tells the listener
 * onError with AdError "No fill", later on the main thread as the real service does. The view
 * holds nothing, so it takes no room when its size is wrap_content.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mListener;
    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed ad hears nothing more, as with the real service.
                if (!mDestroyed && mListener != null) {
                    mListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
