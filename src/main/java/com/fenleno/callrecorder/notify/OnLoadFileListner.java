package com.fenleno.callrecorder.notify;

import android.widget.ImageView;

/**
 * Told how ContachImageLoader fares with an image.
 */
public interface OnLoadFileListner {
    void onStart();

    void onSuccess(boolean isAnimation);

    void onFailed(ImageView imv);
}
