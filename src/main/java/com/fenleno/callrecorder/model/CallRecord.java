/*
 * Describes one call recording whose details live in its file name: vdgrecord_, start time, phone
 * number, saved flag and call type, joined by underscores. toString writes that name and the path
 * constructor reads it back. The two static loaders scan the vdgRecorder folder under a given
 * path, parse each matching file and keep either the unsaved or the saved records. save flips the
 * flag inside mPath and renames the file, and delete removes the file at mPath, so mPath must name
 * the real file for both to work.
 */
package com.fenleno.callrecorder.model;

import android.content.Context;
import android.util.Log;

import com.fenleno.callrecorder.ulti.StorageMananger;
import com.fenleno.callrecorder.ulti.Utilities;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CallRecord implements Serializable {
    private String mPhoneNumber;
    private String mPath;
    private long mDuration;
    private long mStartTime;
    private boolean mIsSave;
    private String mDisplayName;
    private String mFormat;
    private int mCallType;

    /**
     * Selection state held only in memory; unlike the other flags it is not part of the file name.
     */
    private boolean mIsSelected;

    public CallRecord(String phoneNumber, long startTime, boolean isSave, int callType) {
        this.mPhoneNumber = phoneNumber;
        this.mStartTime = startTime;
        this.mIsSave = isSave;
        this.mCallType = callType;
    }

    /**
     * After Utilities.removeExtention the name is split on underscores. When there are exactly
     * five pieces, pieces one to four fill start time, phone number, saved flag and call type in
     * the order toString writes them. With any other count only mPath is set and the phone number
     * stays null, which the loaders use to skip the file.
     */
    public CallRecord(String path, Context context) {
        File file = new File(path);
        String filename = file.getName();
        String arrayPath[] = Utilities.removeExtention(filename).split("_");
        if (arrayPath.length == 5) {
            this.mPhoneNumber = arrayPath[2];
            this.mStartTime = Long.valueOf(arrayPath[1]);
            // Boolean.valueOf gives true only for "true" in any letter case; any other text reads
            // as false.
            this.mIsSave = Boolean.valueOf(arrayPath[3]);

            this.mDuration = Long.parseLong(Utilities.getDuration(path));
            this.mDisplayName = Utilities.getContactName(mPhoneNumber, context);
            this.mCallType = Integer.valueOf(arrayPath[4]);
            // The format is the text after the last dot, upper-cased, so "x.amr" gives "AMR"; a
            // name with no dot gives the whole name.
            String[] filenameArray = filename.split("\\.");
            String extension = filenameArray[filenameArray.length - 1];
            this.setFormat(extension.toUpperCase());
        }
        this.mPath = path;
    }

    /**
     * listFiles returns null for a missing or unreadable folder, so the result is then an empty
     * list. Only names starting with vdgrecord_ are parsed, and a record is kept only if its phone
     * number was parsed and its saved flag is false.
     */
    public static ArrayList<CallRecord> loadAllRecorder(String path, Context context) {
        ArrayList<CallRecord> listCallRecord = new ArrayList<>();
        File f = new File(path + "/vdgRecorder");
        File[] file = f.listFiles();
        if (file != null && file.length != 0) {
            Log.d("Files", "Size: " + file.length);
            for (int i = 0; i < file.length; i++) {
                if (file[i].getName().startsWith("vdgrecord_")) {
                    CallRecord record = new CallRecord(file[i].getPath(), context);
                    Log.d("Files", "FileName1:" + record.getPhoneNumber());
                    if (record.getPhoneNumber() != null && !record.isIsSave()) {
                        Log.d("Files", "FileName2:" + file[i].getName());
                        listCallRecord.add(record);
                    }
                }
                Log.d("Files", "FileName:" + file[i].getName());
            }
        }
        return listCallRecord;
    }

    /**
     * Same scan as loadAllRecorder, but keeps only records whose saved flag is true.
     */
    public static ArrayList<CallRecord> loadAllRecorderSaved(String path, Context context) {
        ArrayList<CallRecord> listCallRecord = new ArrayList<>();
        File f = new File(path + "/vdgRecorder");
        File[] file = f.listFiles();
        if (file != null && file.length != 0) {
            Log.d("Files", "Size: " + file.length);
            for (int i = 0; i < file.length; i++) {
                if (file[i].getName().startsWith("vdgrecord_")) {
                    CallRecord record = new CallRecord(file[i].getPath(), context);
                    Log.d("Files", "FileName1:" + record.getPhoneNumber());
                    if (record.getPhoneNumber() != null && record.isIsSave()) {
                        Log.d("Files", "FileName2:" + file[i].getName());
                        listCallRecord.add(record);
                    }
                }
                Log.d("Files", "FileName:" + file[i].getName());
            }
        }
        return listCallRecord;
    }


    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean IsSelected() {
        return mIsSelected;
    }


    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }


    public long getStartTime() {
        return this.mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public boolean isIsSave() {
        return this.mIsSave;
    }

    public void setIsSave(boolean isSave) {
        this.mIsSave = isSave;
    }


    @Override
    public String toString() {
        // Start time 1500, phone 0123, not saved and call type 1 give vdgrecord_1500_0123_false_1,
        // the five pieces the path constructor expects.
        return "vdgrecord_" + this.mStartTime + "_" + this.getPhoneNumber() + "_" + this.mIsSave + "_" + String.valueOf(this.mCallType);
    }

    public void delete() {
        StorageMananger.deleteFile(this.mPath);
    }

    /**
     * String.replace changes every "_false" in the path to "_true", so
     * .../vdgrecord_1500_0123_false_1.amr becomes .../vdgrecord_1500_0123_true_1.amr, which
     * loadAllRecorderSaved then picks up.
     */
    public void save() {
        String oldPath = this.mPath;
        mIsSave = true;
        String newPath = this.mPath.replace("_false", "_true");
        StorageMananger.reNameFile(oldPath, newPath);
        this.mPath = newPath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisPlayName) {
        this.mDisplayName = mDisPlayName;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        this.mCallType = callType;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }
}
