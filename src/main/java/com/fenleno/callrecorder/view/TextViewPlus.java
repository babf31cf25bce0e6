package com.fenleno.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the app's layouts use.
 */
public class TextViewPlus extends TextView {
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
