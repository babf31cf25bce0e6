/*
 * Content provider that only opens files. openFile maps a URI's last path segment to a file in the
 * cache folder and opens it read-only; getType reports every URI as audio. query and insert return
 * null, and delete and update return 0.
 */
package com.fenleno.callrecorder.ulti;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves content://com.fenleno.callrecorder.provider/<file name>: the file of that name in the
 * cache folder, read-only, so that the app a recording is shared with can read it.
 */
public class CachedFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName keeps only the last name component, so a segment with folder parts still
        // resolves directly inside the cache folder. A missing file makes open throw
        // FileNotFoundException.
        File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
        // The mode argument is not consulted; the file opens read-only whatever the caller asks
        // for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
