package com.fenleno.callrecorder.ulti;

import android.content.Context;

/**
 * Where the recordings are kept.
 */
public class StorageUtils {

    /**
     * The folder that CallRecord's loaders read: "<files dir>/vdgRecorder".
     */
    public static String getDefaultUrl(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/vdgRecorder";
    }
}
