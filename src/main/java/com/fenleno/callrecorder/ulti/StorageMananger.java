/*
 * Static wrappers around File that report success as a boolean instead of throwing.
 */
package com.fenleno.callrecorder.ulti;

import java.io.File;

/**
 * File operations on the recordings.
 */
public class StorageMananger {

    /**
     * Returns false when the path does not exist or cannot be removed, including a folder that is
     * not empty.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean reNameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}
