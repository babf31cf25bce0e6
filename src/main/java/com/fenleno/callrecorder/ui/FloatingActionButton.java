package com.fenleno.callrecorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenleno.callrecorder.R;

/**
 * The round button that floats over the record lists.
 */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.fab_background);
    }
}
