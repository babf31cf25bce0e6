package com.fenleno.callrecorder.ulti;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: preferences, file names, durations, times and contact look-ups.
 */
public class Utilities {
    /**
     * Asks the ad services for test ads when true.
     */
    public static final boolean IS_SHOW_TEST_DEVICE = false;

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getStringFromSharedPreferences(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void saveStringToSharedPreferences(String value, Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The name without the text from its last dot on; a name with no dot comes back whole.
     */
    public static String removeExtention(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The file's duration in milliseconds as text, "0" when the file gives none.
     */
    public static String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? "0" : duration;
        } catch (RuntimeException e) {
            return "0";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name of the contact that has this number, or the number itself when none has it.
     */
    public static String getContactName(String number, Context context) {
        String name = lookUpContact(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? number : name;
    }

    /**
     * The id of the contact that has this number, or null when none has it.
     */
    public static String getContactID(String number, Context context) {
        return lookUpContact(number, context, ContactsContract.PhoneLookup._ID);
    }

    private static String lookUpContact(String number, Context context, String column) {
        if (number == null || number.equals("")) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Milliseconds as HH:mm:ss, for example 3725000 gives "01:02:05".
     */
    public static String getTimeDisplayForAudioTime(long time) {
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The date and the time of day, in the phone's own formats.
     */
    public static String getDateConvert(long time, Context context) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
