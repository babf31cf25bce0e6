package com.fenleno.callrecorder.notify;

import com.fenleno.callrecorder.model.CallRecord;

import java.util.ArrayList;

/**
 * Receives the records that Application loads, on the loader's thread.
 */
public interface OnLoadAllRecorderCallback {
    void onLoadSucceed(ArrayList<CallRecord> listRecord);

    void onLoadFailed(int code);
}
