/*
 * Keeps the recorder options and persists them as one JSON string in shared preferences under the
 * key Settings: save writes toJsonString, and getSetting reads it back through the setters into a
 * fresh instance. Each scalar option maps to one key. The unsupported audio sources are joined
 * with semicolons, and each of the two contact lists is stored as Contacts JSON strings joined
 * with slashes. isRecord and isSaveRecord check a phone number against mContacts and mSaveContacts
 * respectively, matching by number or by contact ID.
 */
package com.fenleno.callrecorder.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.fenleno.callrecorder.ulti.StorageUtils;
import com.fenleno.callrecorder.ulti.Utilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

    private static String SAVE_CONTACTS_TAG = "save_contacts";
    private static String CONTACTS_TAG = "contacts";
    private static String LIST_AUDIO_SOURCE_NOT_SUPPORT_TAG = "audio_sources_not_support";
    private static String SAVE_STRING_KEY = "Settings";
    private static String IS_REQUIRE_PASS_TAG = "req_pass";
    private static String IS_SHOW_NOTIFYCATION_TAG = "is_show_notifycation";
    private static String DATA_FOLDER_PATH_TAG = "data_folder_path";
    private static String DELETE_AFTER_DAYS_TAG = "delete_after_days";
    private static String DATA_FORMAT_TAG = "data_format";
    private static String AUTO_RECORD_TAG = "auto_record";
    private static String AUDIO_SOURCE_TAG = "audio_source";
    private static String RECORD_ALL_TAG = "record_all";
    private static String AUTO_SPEAKER_ON_TAG = "auto_speaker_on_tag";
    /**
     * The add methods keep both lists free of duplicate IDs, but the FromString methods and the
     * plain setters fill or replace them without that check.
     */
    private ArrayList<Contacts> mSaveContacts = new ArrayList<>();
    private ArrayList<Contacts> mContacts = new ArrayList<>();
    private boolean mIsRequirePass = false;
    private boolean mIsShowNotifyCation = true;
    private String mDataFolderPath;
    /**
     * These field initializers set defaults of 20 days, auto record and record all on, and
     * password off; the constructor fills in the rest.
     */
    private int mDeleteAfterDays = 20;
    private int mDataFormat;
    private boolean mIsAutoRecord = true;
    private int mAudioSource;
    private boolean mNotifyEnable;
    private boolean mIsRecordAll = true;
    private boolean mAutoSpeakerOn;
    private ArrayList<Integer> mListAudioSourceNotSupported;

    public boolean isIsRequirePass() {
        return mIsRequirePass;
    }

    /**
     * Sets the defaults that need a Context or the platform: the folder from
     * StorageUtils.getDefaultUrl, AMR_NB output on API level 10 and up (THREE_GPP below it), and
     * the VOICE_CALL audio source.
     */
    public Settings(Context context) {
        mDataFolderPath = StorageUtils.getDefaultUrl(context);
        mListAudioSourceNotSupported = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mDataFormat = MediaRecorder.OutputFormat.AMR_NB;
        } else {
            mDataFormat = MediaRecorder.OutputFormat.THREE_GPP;
        }

        mAudioSource = MediaRecorder.AudioSource.VOICE_CALL;
        mIsShowNotifyCation = true;
    }

    public void setIsRequirePass(boolean mIsRequirePass) {
        this.mIsRequirePass = mIsRequirePass;
    }

    public boolean isIsShowNotifyCation() {
        return mIsShowNotifyCation;
    }

    public boolean isRecordAll() {
        return mIsRecordAll;
    }

    public void setIsRecordAll(boolean isRecordAll) {
        this.mIsRecordAll = isRecordAll;
    }

    public void setIsShowNotifyCation(boolean mIsShowNotifyCation) {
        this.mIsShowNotifyCation = mIsShowNotifyCation;
    }

    public String getDataFolderPath() {
        return mDataFolderPath;
    }

    public void setDataFolderPath(String mDataFolderPath) {
        this.mDataFolderPath = mDataFolderPath;
    }

    public int getDeleteAfterDays() {
        return mDeleteAfterDays;
    }

    public void setDeleteAfterDays(int mDeleteAfterDays) {
        this.mDeleteAfterDays = mDeleteAfterDays;
    }

    public int getDataFormat() {
        return mDataFormat;
    }

    public void setDataFormat(int mDataFormat) {
        this.mDataFormat = mDataFormat;
    }

    public boolean isIsAutoRecord() {
        return mIsAutoRecord;
    }

    public void setIsAutoRecord(boolean mIsAutoRecord) {
        this.mIsAutoRecord = mIsAutoRecord;
    }

    /**
     * Every field but mNotifyEnable is written, so mNotifyEnable always reads back as false.
     */
    public String toJsonString() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(IS_REQUIRE_PASS_TAG, mIsRequirePass);
        object.put(IS_SHOW_NOTIFYCATION_TAG, mIsShowNotifyCation);
        object.put(DATA_FOLDER_PATH_TAG, mDataFolderPath);
        object.put(DELETE_AFTER_DAYS_TAG, mDeleteAfterDays);
        object.put(DATA_FORMAT_TAG, mDataFormat);
        object.put(AUTO_RECORD_TAG, mIsAutoRecord);
        object.put(AUDIO_SOURCE_TAG, mAudioSource);
        object.put(AUTO_SPEAKER_ON_TAG, mAutoSpeakerOn);
        object.put(LIST_AUDIO_SOURCE_NOT_SUPPORT_TAG, listAudioSourceNotSupportedToString());
        object.put(RECORD_ALL_TAG, mIsRecordAll);
        object.put(CONTACTS_TAG, listContactsToString());
        object.put(SAVE_CONTACTS_TAG, listSaveContactsToString());

        return object.toString();
    }

    /**
     * A null or empty stored string gives defaults. Otherwise every key is read with a getter that
     * throws when the key is missing or has the wrong type. So a stored string lacking any one key
     * falls back to all defaults rather than a partial mix.
     */
    public static Settings getSetting(Context context) {
        String jsonString = Utilities.getStringFromSharedPreferences(SAVE_STRING_KEY, context);
        if (jsonString == null || jsonString.equals("")) {
            return new Settings(context);
        } else {
            Log.v("debug", "json string " + jsonString);
            try {
                JSONObject json = new JSONObject(jsonString);
                Settings settings = new Settings(context);
                settings.setIsRequirePass(json.getBoolean(IS_REQUIRE_PASS_TAG));
                settings.setIsShowNotifyCation(json.getBoolean(IS_SHOW_NOTIFYCATION_TAG));
                settings.setDataFolderPath(json.getString(DATA_FOLDER_PATH_TAG));
                settings.setDeleteAfterDays(json.getInt(DELETE_AFTER_DAYS_TAG));
                settings.setDataFormat(json.getInt(DATA_FORMAT_TAG));
                settings.setIsAutoRecord(json.getBoolean(AUTO_RECORD_TAG));
                settings.setAudioSource(json.getInt(AUDIO_SOURCE_TAG));
                settings.setAutoSpeakerOn(json.getBoolean(AUTO_SPEAKER_ON_TAG));
                // Integer.parseInt inside this call throws NumberFormatException on a non-numeric
                // piece, and the JSONException catch does not handle that.
                settings.setListAudioSourceFromString(json.getString(LIST_AUDIO_SOURCE_NOT_SUPPORT_TAG));
                settings.setIsRecordAll(json.getBoolean(RECORD_ALL_TAG));
                settings.setListContactsFromString(json.getString(CONTACTS_TAG));
                settings.setListSaveContactsFromString(json.getString(SAVE_CONTACTS_TAG));
                return settings;
            } catch (JSONException e) {
                e.printStackTrace();
                return new Settings(context);
            }
        }
    }

    /**
     * If serializing fails, JSONException is thrown before anything is stored; toJsonString runs
     * twice, once just for the log.
     */
    public void save(Context context) throws JSONException {
        Log.v("debug", "save settings : " + toJsonString());
        Utilities.saveStringToSharedPreferences(this.toJsonString(), context, SAVE_STRING_KEY);
    }

    public boolean isNotifyEnable() {
        return mNotifyEnable;
    }

    public void setNotifyEnable(boolean mNotifyEnable) {
        this.mNotifyEnable = mNotifyEnable;
    }

    public int getAudioSource() {
        return mAudioSource;
    }

    public void setAudioSource(int audioSource) {
        this.mAudioSource = audioSource;
    }

    public boolean isAutoSpeakerOn() {
        return mAutoSpeakerOn;
    }

    public void setAutoSpeakerOn(boolean mAutoSpeakerOn) {
        Log.v("debug", "set mAutoSpeakerOn " + mAutoSpeakerOn);
        this.mAutoSpeakerOn = mAutoSpeakerOn;
    }

    public ArrayList<Integer> getListAudioSourceNotSupported() {
        return mListAudioSourceNotSupported;
    }

    public void setListAudioSourceNotSupported(ArrayList<Integer> mListAudioSourceNotSupported) {
        this.mListAudioSourceNotSupported = mListAudioSourceNotSupported;
    }

    /**
     * Adds a source at most once; the int is boxed, so contains compares Integer values.
     */
    public void addAudioSourceNotSupported(int source) {
        if (!mListAudioSourceNotSupported.contains(source))
            mListAudioSourceNotSupported.add(source);
    }

    /**
     * indexOf gives the position of the value, so remove(int) drops that element rather than
     * treating the source number as an index.
     */
    public void removeAudioSourceNotSupported(int source) {
        if (mListAudioSourceNotSupported.contains(source))
            mListAudioSourceNotSupported.remove(mListAudioSourceNotSupported.indexOf(source));
    }

    /**
     * Appends to the current list without clearing it or skipping duplicates: "1;4" adds 1 and 4,
     * "7" adds 7, and null or empty adds nothing.
     */
    public void setListAudioSourceFromString(String list) {
        if (list != null && !list.equals("")) {
            if (list.contains(";")) {
                for (String source : list.split(";")) {
                    mListAudioSourceNotSupported.add(Integer.parseInt(source));
                }
            } else {
                mListAudioSourceNotSupported.add(Integer.parseInt(list));
            }
        }
    }

    /**
     * Clears the list, then rebuilds it from Contacts JSON strings separated by slashes. Empty
     * pieces from a leading or doubled slash are skipped, and a string with no slash becomes one
     * contact.
     */
    public void setListSaveContactsFromString(String list) {
        mSaveContacts.clear();
        if (list != null && !list.equals("")) {
            if (list.contains("/")) {
                for (String contact : list.split("/")) {
                    if (!contact.equals(""))
                        mSaveContacts.add(new Contacts(contact));
                }
            } else {
                mSaveContacts.add(new Contacts(list));
            }
        }
    }

    /**
     * Same parsing as setListSaveContactsFromString, applied to mContacts.
     */
    public void setListContactsFromString(String list) {
        Log.v("debug", " list= " + list);
        mContacts.clear();
        if (list != null && !list.equals("")) {
            if (list.contains("/")) {
                for (String contact : list.split("/")) {
                    if (!contact.equals(""))
                        mContacts.add(new Contacts(contact));
                }
            } else {
                mContacts.add(new Contacts(list));
            }
        }
    }

    /**
     * Joins with semicolons, so [1, 4] gives "1;4" and an empty list gives "", the two forms
     * setListAudioSourceFromString reads.
     */
    public String listAudioSourceNotSupportedToString() {
        String result = "";
        for (int source : mListAudioSourceNotSupported) {
            if (result.equals(""))
                result = String.valueOf(source);
            else
                result = result + ";" + String.valueOf(source);
        }
        return result;
    }

    /**
     * Joins each contact's JSON with slashes and skips any contact whose toJsonString returns
     * null. An empty list yields "", which setListContactsFromString reads back as no contacts.
     */
    public String listContactsToString() {
        Log.v("debug", "save contacts " + String.valueOf(mContacts.size()));
        String result = "";
        for (Contacts contact : mContacts) {
            if (contact.toJsonString() != null) {
                if (result.equals(""))
                    result = contact.toJsonString();
                else
                    result = result + "/" + contact.toJsonString();
            }
        }
        return result;
    }

    /**
     * Same format as listContactsToString, built from mSaveContacts.
     */
    public String listSaveContactsToString() {
        String result = "";
        for (Contacts contact : mSaveContacts) {
            if (contact.toJsonString() != null) {
                if (result.equals(""))
                    result = contact.toJsonString();
                else
                    result = result + "/" + contact.toJsonString();
            }
        }
        return result;
    }

    public ArrayList<Contacts> getSaveContacts() {
        return mSaveContacts;
    }

    public void addSaveContacts(Contacts saveContacts) {
        if (!checkContactExits(saveContacts, mSaveContacts))
            mSaveContacts.add(saveContacts);
    }

    /**
     * Removes by list position; ArrayList throws IndexOutOfBoundsException for a position outside
     * the list.
     */
    public void removeSaveContact(int position) {
        mSaveContacts.remove(position);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setSaveContacts(ArrayList<Contacts> saveContacts) {
        this.mSaveContacts = saveContacts;
    }

    public ArrayList<Contacts> getContacts() {
        return mContacts;
    }

    public void addContacts(Contacts contacts) {
        if (!checkContactExits(contacts, mContacts)) {
            mContacts.add(contacts);
        }
    }

    /**
     * Matches only on equal non-null IDs, so a contact whose ID is null is never found, and
     * addContacts or addSaveContacts always appends it.
     */
    public boolean checkContactExits(Contacts contact, ArrayList<Contacts> listContacts) {
        for (Contacts contacts : listContacts) {
            if (contacts != null && contacts.getID() != null && contact != null && contact.getID() != null && contacts.getID().equals(contact.getID())) {
                return true;
            }
        }
        return false;
    }

    public void removeContact(int position) {
        mContacts.remove(position);
    }

    public void setContacts(ArrayList<Contacts> contacts) {
        this.mContacts = contacts;
    }

    /**
     * Looks up the number's contact ID through Utilities.getContactID. Returns true at the first
     * entry of mContacts whose numbers match via comparePhoneNumber or whose ID equals that ID; an
     * empty list always gives false.
     */
    public boolean isRecord(String phoneNumber, Context context) {
        String idContact = Utilities.getContactID(phoneNumber, context);
        for (Contacts contact : mContacts) {
            if (comparePhoneNumber(contact, phoneNumber) || (idContact != null && contact.getID() != null && contact.getID().equals(idContact))) {
                Log.v("debug", "isRecord true");
                return true;
            }
        }
        Log.v("debug", "isRecord false " + String.valueOf(mContacts.size()));
        return false;
    }

    /**
     * Same test as isRecord, run against mSaveContacts.
     */
    public boolean isSaveRecord(String phoneNumber, Context context) {
        String idContact = Utilities.getContactID(phoneNumber, context);
        for (Contacts contact : mSaveContacts) {
            if (comparePhoneNumber(contact, phoneNumber) || (idContact != null && contact.getID() != null && contact.getID().equals(idContact))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when either side has nothing to compare. Otherwise each stored number is tried
     * with PhoneNumberUtils.compare, which tolerates formatting differences such as spaces or
     * dashes.
     */
    public boolean comparePhoneNumber(Contacts contact, String phoneNumber) {
        if (contact.getmPhoneNumber() == null || contact.getmPhoneNumber().size() == 0 || phoneNumber == null) {
            return false;
        }
        for (String phone : contact.getmPhoneNumber()) {
            if (PhoneNumberUtils.compare(phone, phoneNumber)) {
                return true;
            }
        }
        return false;
    }
}
