/*
 * Adapter over name-value pairs. It inflates the row layout given to the constructor and sets the
 * pair's name as the row's text. The drop-down reuses that same row view.
 */
package com.fenleno.callrecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Shows each pair's name, in the given row layout, both in the closed spinner and in its drop-down.
 */
public class SpinnerAdapter extends ArrayAdapter<BasicNameValuePair> {
    /**
     * Layout used for both views. Its root must be a TextView, because getView casts the inflated
     * view to one.
     */
    private int mResource;
    private Context mContext;

    public SpinnerAdapter(Context context, int resource, ArrayList<BasicNameValuePair> list) {
        super(context, resource, list);
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Returns the same view as the closed spinner, so drop-down rows look like the selected
        // item.
        return getView(position, convertView, parent);
    }
}
