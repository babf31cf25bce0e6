/*
 * Holds a contact's ID, name and phone numbers, and converts them to and from one JSON object with
 * keys id, name and phone_number, where the numbers are joined with semicolons into a single
 * string. The output of toJsonString is exactly what the string constructor reads back, and
 * Settings stores many such strings joined by slashes.
 */
package com.fenleno.callrecorder.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacts {
    private static final String ID_TAG = "id";
    private static final String NAME_TAG = "name";
    private static final String PHONE_NUMBER_TAG = "phone_number";

    private String mName;
    private String mID;
    private ArrayList<String> mPhoneNumber = new ArrayList<>();

    /**
     * A phone_number of "111;222" gives two numbers, and an empty one gives none. On a missing key
     * the JSONException is only printed, so ID or name may stay null. The phone list also stays
     * empty then, because mPhoneNumber is assigned last.
     */
    public Contacts(String sjson) {
        try {
            JSONObject json = new JSONObject(sjson);
            ArrayList<String> listPhone = new ArrayList<>();
            if (json.getString(PHONE_NUMBER_TAG).contains(";")) {
                String[] phones = json.getString(PHONE_NUMBER_TAG).split(";");
                for (String phone : phones) {
                    listPhone.add(phone);
                }
            } else if (!json.getString(PHONE_NUMBER_TAG).equals("")) {
                listPhone.add(json.getString(PHONE_NUMBER_TAG));
            }
            mID = json.getString(ID_TAG);
            mName = json.getString(NAME_TAG);
            Log.v("debug", "json = " + json);
            mPhoneNumber = listPhone;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Contacts(String name, ArrayList<String> phoneNumber, String id) {
        this.mName = name;
        this.mPhoneNumber = phoneNumber;
        this.mID = id;
    }

    public String getName() {
        return this.mName;


    }

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public ArrayList<String> getmPhoneNumber() {
        return mPhoneNumber;
    }


    /**
     * An empty list is written as an empty string, which the constructor reads back as no numbers.
     * The method returns null on JSONException.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put(NAME_TAG, mName);
            object.put(ID_TAG, mID);
            if (mPhoneNumber.size() == 0) {
                object.put(PHONE_NUMBER_TAG, "");
            } else {
                object.put(PHONE_NUMBER_TAG, TextUtils.join(";", mPhoneNumber));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();

    }
}
