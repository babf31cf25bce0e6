/*
 * Binds Contacts entries to contact_row views for a list, reusing rows through a ViewHolder stored
 * as the view tag; only the contact name is written into each row.
 */
package com.fenleno.callrecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.model.Contacts;
import com.fenleno.callrecorder.ulti.ContachImageLoader;
import com.fenleno.callrecorder.view.TextViewPlus;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

public class ContactsAdapter extends ArrayAdapter<Contacts> {

    private String TAG = ContactsAdapter.class.getSimpleName();
    private ArrayList<Contacts> mListContacts;
    private Context mContext;
    private ContachImageLoader mImageLoader;

    public ContactsAdapter(Context context, int resource, ArrayList<Contacts> listContacts) {
        super(context, resource, listContacts);
        this.mListContacts = listContacts;
        mContext = context;
        mImageLoader = ContachImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, which is the same list
        // ArrayAdapter was built with.
        return mListContacts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Contacts contact = mListContacts.get(position);
        // The layout is inflated and its two views are looked up only when no recycled row is
        // offered; later calls read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_row, parent, false);
            holder.mImvAvatar = (RoundedImageView) convertView.findViewById(R.id.imv_avatar);
            holder.mTxvName = (TextViewPlus) convertView.findViewById(R.id.txvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the name as the inflated or recycled row had it.
        if (contact != null) {
            holder.mTxvName.setText(contact.getName());
        }
        return convertView;
    }

    private static class ViewHolder {
        private RoundedImageView mImvAvatar;
        private TextViewPlus mTxvName;
        private TextViewPlus mTxvStartTime, mTxvDuration, mTxvFormat;
        private ImageView mImvCallType;
    }

}
