package com.fenleno.callrecorder.notify;

/**
 * Told when Application has deleted a record, on the deleting thread.
 */
public interface OnDeleteRecordsListner {
    void onFinish();
}
