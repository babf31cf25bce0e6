package com.fenleno.callrecorder.notify;

/**
 * Told when Application has saved a record, on the saving thread.
 */
public interface OnSaveRecordsListner {
    void onFinish();
}
