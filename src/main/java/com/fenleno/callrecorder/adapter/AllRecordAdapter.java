/*
 * Binds call recordings to ListView rows. getView inflates chat_room_row once for each new row and
 * caches its views in a ViewHolder kept as the row's tag. It then fills in the name, duration,
 * format, call-type icon, start time and contact avatar from the CallRecord at that position. The
 * backing list is the one ArrayAdapter was built with, and getCount and getListSelectedRecord read
 * it directly, so the selection flags set on records are what the selection query returns.
 */
package com.fenleno.callrecorder.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.notify.OnLoadFileListner;
import com.fenleno.callrecorder.ulti.ContachImageLoader;
import com.fenleno.callrecorder.ulti.Utilities;
import com.fenleno.callrecorder.view.TextViewPlus;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;

public class AllRecordAdapter extends ArrayAdapter<CallRecord> {

    private String TAG = AllRecordAdapter.class.getSimpleName();
    private ArrayList<CallRecord> mListRecord;
    private Context mContext;
    private ContachImageLoader mImageLoader;

    public AllRecordAdapter(Context context, int resource, ArrayList<CallRecord> listRecord) {
        super(context, resource, listRecord);
        this.mListRecord = listRecord;
        mContext = context;
        mImageLoader = ContachImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return mListRecord.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CallRecord callRecord = mListRecord.get(position);
        // A null convertView means there is no row to recycle, so the layout is inflated and each
        // view is looked up once. The holder is stored as the tag so later recycled rows reuse it
        // without calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_room_row, parent, false);
            holder.mImvAvatar = (RoundedImageView) convertView.findViewById(R.id.imv_avatar);
            holder.mTxvName = (TextViewPlus) convertView.findViewById(R.id.txvName);
            holder.mImvSelected = (ImageView) convertView.findViewById(R.id.imv_selected);
            holder.mTxvStartTime = (TextViewPlus) convertView.findViewById(R.id.txvStartTime);
            holder.mTxvDuration = (TextViewPlus) convertView.findViewById(R.id.txvDuration);
            holder.mImvCallType = (ImageView) convertView.findViewById(R.id.imv_calltype);
            holder.mTxvFormat = (TextViewPlus) convertView.findViewById(R.id.txv_format);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (callRecord != null) {

            // The view is set to GONE rather than INVISIBLE, so an unselected row gives no layout
            // space to the check mark.
            if (callRecord.IsSelected()) {
                holder.mImvSelected.setVisibility(View.VISIBLE);
                Log.v("debug", "mImvSelected is VISIBLE");
            } else {
                holder.mImvSelected.setVisibility(View.GONE);
                Log.v("debug", "mImvSelected is gone");
            }

            holder.mTxvName.setText(callRecord.getDisplayName());
            holder.mTxvDuration.setText(Utilities.getTimeDisplayForAudioTime(callRecord.getDuration()));

            // A null format is written as an empty string so that a recycled row does not keep the
            // previous record's format text.
            if (callRecord.getFormat() != null) {
                holder.mTxvFormat.setText(callRecord.getFormat());
            } else {
                holder.mTxvFormat.setText("");
            }

            // call type 0 is an incoming call
            if (callRecord.getCallType() == 0) {
                holder.mImvCallType.setImageResource(R.drawable.ic_oncoming);
            } else {
                // Any call type other than 0 gets the outgoing icon.
                holder.mImvCallType.setImageResource(R.drawable.outcoming);
            }
            // Start time and avatar are written only when the start time is nonzero. With 0, these
            // two views keep whatever the freshly inflated or recycled row already showed.
            if (callRecord.getStartTime() != 0) {
                holder.mTxvStartTime.setText(Utilities.getDateConvert(callRecord.getStartTime(), mContext));
                // The avatar is looked up by phone number, with default_avatar as the fallback
                // drawable; all three listener callbacks do nothing.
                mImageLoader.DisplayImage(callRecord.getPhoneNumber(), holder.mImvAvatar, new OnLoadFileListner() {
                    @Override
                    public void onSuccess(boolean isAnimation) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(ImageView imv) {

                    }
                }, R.drawable.default_avatar);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private RoundedImageView mImvAvatar;
        private TextViewPlus mTxvName;
        private ImageView mImvSelected;
        private TextViewPlus mTxvStartTime, mTxvDuration, mTxvFormat;
        private ImageView mImvCallType;
    }

    /**
     * Walks the whole list in adapter order and collects each record whose selection flag is set.
     * For example, rows 0 and 2 selected out of 3 give a two-item list, and none selected gives an
     * empty list. The same record objects are added, not copies.
     */
    public ArrayList<CallRecord> getListSelectedRecord() {
        ArrayList<CallRecord> listSelectedCallRecord = new ArrayList<>();

        for (CallRecord callRecord : mListRecord) {
            if (callRecord.IsSelected()) {
                listSelectedCallRecord.add(callRecord);
            }
        }

        return listSelectedCallRecord;
    }
}
