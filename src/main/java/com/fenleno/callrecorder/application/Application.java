/*
 * Runs record work on background threads through a lazily created singleton. It loads all
 * recordings or only saved ones from the app's files directory, sorts them with CallRecordCompare,
 * and passes the result to the callback registered for that kind of load. The full load first
 * purges old unsaved recordings, tracking progress in shared preferences under last_update. Save
 * and delete report through a listener, and a save with a listener also reloads the saved list.
 */
package com.fenleno.callrecorder.application;

import android.content.Context;
import android.util.Log;

import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.notify.OnDeleteRecordsListner;
import com.fenleno.callrecorder.notify.OnLoadAllRecorderCallback;
import com.fenleno.callrecorder.notify.OnSaveRecordsListner;
import com.fenleno.callrecorder.ulti.CallRecordCompare;
import com.fenleno.callrecorder.ulti.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Application {

    private Context mContext;
    public static Application sInstance;
    private OnLoadAllRecorderCallback mOnLoadAllRecorderCallback, mOnLoadAllSavedRecorderCallback;


    public Application(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call and keeps that first Context; contexts passed on
     * later calls are ignored.
     */
    public static Application getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Application(context);
        }
        return sInstance;
    }

    /**
     * Each slot holds one callback, so registering again replaces the previous one and passing
     * null stops delivery.
     */
    public void regisOnLoadAllRecorderCallback(OnLoadAllRecorderCallback onLoadAllRecorderCallback) {
        this.mOnLoadAllRecorderCallback = onLoadAllRecorderCallback;
    }

    public void regisOnLoadAllSavedRecorderCallback(OnLoadAllRecorderCallback onLoadAllSavedRecorderCallback) {
        this.mOnLoadAllSavedRecorderCallback = onLoadAllSavedRecorderCallback;
    }

    private String LAST_UPDATE_KEY = "last_update";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private long DAY_TIME = 86400000l;
    private long mLastDeleted;

    /**
     * Nothing happens when the setting is 0. Otherwise the sweep runs only once the stored
     * last_update value plus the retention span has passed. With no stored value, mLastDeleted
     * keeps its earlier value (0 at first), so the first check always sweeps. For 7 days the span
     * is 604,800,000 ms. Each unsaved record that started longer ago than that has its file
     * deleted and is removed from the list in place through the iterator.
     */
    public void checkDeleteAfterDays(ArrayList<CallRecord> listRecord) {
        Settings setting = Settings.getSetting(mContext);
        Log.v("debug", "delete record 1");
        if (setting.getDeleteAfterDays() != 0) {
            Log.v("debug", "delete record 2");
            if (Utilities.getStringFromSharedPreferences(LAST_UPDATE_KEY, mContext)!=null
                    && !Utilities.getStringFromSharedPreferences(LAST_UPDATE_KEY, mContext).equals("")) {
                Log.v("debug", "delete record 3");
                mLastDeleted = Long.parseLong(Utilities.getStringFromSharedPreferences(LAST_UPDATE_KEY, mContext));
            }

            long lastdeleted =0l;
            // The product is computed as a long: 30 days gives 2,592,000,000 ms, which is above
            // the int maximum of 2,147,483,647.
            if (mLastDeleted + ((long)setting.getDeleteAfterDays())*DAY_TIME < System.currentTimeMillis()) {
                Log.v("debug", "delete record 4");
                Iterator<CallRecord> iter = listRecord.iterator();
                while (iter.hasNext()) {
                    CallRecord record = iter.next();
                    if (!record.isIsSave() && record.getStartTime() + ((long)setting.getDeleteAfterDays())*DAY_TIME<System.currentTimeMillis()) {
                        Log.v("debug", "delete record 6");
                        // Tracks the newest start time among the deleted records; that value, not
                        // the current time, is what gets stored.
                        if (lastdeleted < record.getStartTime()) {
                            Log.v("debug", "delete record 7");
                            lastdeleted = record.getStartTime();
                        }
                        record.delete();
                        iter.remove();
                    }
                }
            }

            // Nothing is stored when no record was deleted, so the previous last_update value
            // stays.
            if (lastdeleted != 0l) {
                Utilities.saveStringToSharedPreferences(String.valueOf(lastdeleted), mContext, LAST_UPDATE_KEY);
            }
        }
    }


    public void loadAllRecorder() {
        new Thread() {
            @Override
            public void run() {
                String filepath = mContext.getFilesDir().getAbsolutePath();
                ArrayList<CallRecord> result = CallRecord.loadAllRecorder(filepath, mContext);
                Collections.sort(result, new CallRecordCompare());

                checkDeleteAfterDays(result);

                if (mOnLoadAllRecorderCallback != null) {
                    // The callback runs on this worker thread, not on the main thread.
                    mOnLoadAllRecorderCallback.onLoadSucceed(result);
                }
                super.run();
            }
        }.start();
    }

    public void loadAllSavedRecorder() {
        new Thread() {
            @Override
            public void run() {
                String filepath = mContext.getFilesDir().getAbsolutePath();
                ArrayList<CallRecord> result = CallRecord.loadAllRecorderSaved(filepath, mContext);
                Collections.sort(result, new CallRecordCompare());
                if (mOnLoadAllSavedRecorderCallback != null) {
                    mOnLoadAllSavedRecorderCallback.onLoadSucceed(result);
                }
                super.run();
            }
        }.start();
    }

    public void saveRecord(final CallRecord record, final OnSaveRecordsListner listner) {

        new Thread() {
            @Override
            public void run() {
                record.save();
                if (listner != null) {
                    listner.onFinish();
                    loadAllSavedRecorder();
                }
                super.run();
            }
        }.start();


    }

    public void deleteRecord(final CallRecord record, final OnDeleteRecordsListner listner) {
        new Thread() {
            @Override
            public void run() {
                record.delete();
                if(listner!=null)
                {
                    listner.onFinish();
                }

                super.run();
            }
        }.start();

    }
}
