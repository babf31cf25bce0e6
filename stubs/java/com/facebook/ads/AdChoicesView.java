/*
 * Stand-in for the Audience Network's AdChoices icon of a native ad. No native ad is ever loaded,
 * so it shows nothing and takes no room when its size is wrap_content.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
