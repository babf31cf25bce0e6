/*
 * Answers contact queries from a static in-memory list that tests fill with add and empty with
 * reset; entries stay across tests until reset is called. query branches on the first path
 * segment. phone_lookup yields a person whose number matches the second segment. contacts/<id>
 * yields that contact, or only when a photo exists if the path is longer. data yields one row per
 * number of the contact named by the first selection argument. Rows hold just the projected
 * columns.
 */
package com.fenleno.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's contacts, for the authority com.android.contacts: number look-up, a contact, its
 * photo and its phone numbers.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each entry is {id, name, photo bytes or null, numbers}, the layout that query and addRow
     * read by index.
     */
    private static final List<Object[]> sPeople = new ArrayList<>();

    static void reset() {
        sPeople.clear();
    }

    static void add(String id, String name, byte[] photo, String... numbers) {
        sPeople.add(new Object[]{id, name, photo, numbers});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] person : sPeople) {
            String id = (String) person[0];
            String[] numbers = (String[]) person[3];
            if (path.get(0).equals("phone_lookup")) {
                for (String number : numbers) {
                    // PhoneNumberUtils.compare ignores formatting, so a stored 555-0100 matches a
                    // lookup of 5550100. The break keeps each person to one row even when several
                    // numbers match.
                    if (PhoneNumberUtils.compare(number, path.get(1))) {
                        addRow(cursor, projection, person, number);
                        break;
                    }
                }
            } else if (path.get(0).equals("contacts") && path.get(1).equals(id)) {
                // A two-segment path asks for the contact itself. A longer path, such as a photo
                // request, gets a row only when a photo was added, so a person without one yields
                // an empty cursor.
                if (path.size() == 2 || person[2] != null) {
                    addRow(cursor, projection, person, null);
                }
            } else if (path.get(0).equals("data") && id.equals(selectionArgs[0])) {
                for (String number : numbers) {
                    addRow(cursor, projection, person, number);
                }
            }
        }
        return cursor;
    }

    /**
     * Maps each projected column to a value: _id to the id, display_name to the name, data15 to
     * the photo, data1 to the number. For example, a projection of {data1} on a data query gives
     * one single-column row per number. A column outside these four makes indexOf return -1 and
     * the array read throw.
     */
    private static void addRow(MatrixCursor cursor, String[] projection, Object[] person, String number) {
        List<String> columns = Arrays.asList("_id", "display_name", "data15", "data1");
        Object[] values = {person[0], person[1], person[2], number};
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = values[columns.indexOf(projection[i])];
        }
        cursor.addRow(row);
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; the remaining overrides store nothing and
        // report no rows changed.
        return true;
    }

    @Override
    public String getType(Uri uri) {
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
