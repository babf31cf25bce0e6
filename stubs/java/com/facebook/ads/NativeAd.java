/*
 * Stand-in for the Audience Network native ad: no ad is ever served. loadAd tells the listener
 * onError with AdError "No fill", later on the main thread as the real service does. Nothing is
 * ever loaded, so the getters return null and there is no image to display.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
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
                    mListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // No ad is loaded, so there are no clicks or impressions to report.
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // No ad is loaded, so there is never an image to download.
    }

    /** An image of a native ad (its icon); none exists, since no ad is ever loaded. */
    public static class Image {

        private Image() {
        }
    }
}
