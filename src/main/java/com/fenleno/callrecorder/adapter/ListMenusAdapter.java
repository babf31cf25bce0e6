/*
 * Adapter for the drawer's menu list. It inflates list_menu_row for rows it cannot reuse, then
 * fills the icon and the name from the Menu at that position.
 */
package com.fenleno.callrecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.model.Menu;

import java.util.ArrayList;

/**
 * The drawer's rows: each menu's icon and name.
 */
public class ListMenusAdapter extends ArrayAdapter<Menu> {
    /**
     * Kept for the inflater in getView.
     */
    private Context mContext;

    public ListMenusAdapter(Context context, int resource, ArrayList<Menu> menus) {
        super(context, resource, menus);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no view to recycle. A recycled row keeps its layout
        // and only gets a new icon and text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_menu_row, parent, false);
        }
        Menu menu = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imv_menu_icon)).setImageResource(menu.getResuourceIcon());
        ((TextView) convertView.findViewById(R.id.txv_menu_name)).setText(menu.getName());
        return convertView;
    }
}
