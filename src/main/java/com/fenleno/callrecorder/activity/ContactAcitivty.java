/*
 * Keeps one of two contact lists held in the app's Settings. onCreate picks the list from the
 * "is_save" extra and binds it to the list view; a long press removes that row's entry, and the
 * add button opens the phone's contact picker. onActivityResult reads the picked contact's id and
 * name, collects its phone numbers through getPhoneNumbers, and adds it to the same list. Every
 * change goes through saveAndShow, which stores the settings and then refreshes the adapter.
 */
package com.fenleno.callrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.adapter.ContactsAdapter;
import com.fenleno.callrecorder.model.Contacts;
import com.fenleno.callrecorder.model.Settings;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists the contacts whose calls are recorded ("is_save" false) or whose recordings are kept as
 * saved ("is_save" true). The add button picks a contact from the phone; a long press removes one.
 */
public class ContactAcitivty extends Activity {
    /**
     * Request code that onActivityResult checks, so results from other requests are ignored.
     */
    private static final int REQUEST_PICK_CONTACT = 1005;

    /**
     * Read once in onCreate from the extra, and false when the extra is absent. Every add and
     * remove uses it to pick the same list the adapter shows.
     */
    private boolean mIsSave;
    private Settings mSettings;
    private ContactsAdapter mContactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        mIsSave = getIntent().getBooleanExtra("is_save", false);
        mSettings = Settings.getSetting(this);
        // The adapter shows the settings' own list, so adding and removing there shows at once.
        mContactsAdapter = new ContactsAdapter(this, 0, mIsSave ? mSettings.getSaveContacts() : mSettings.getContacts());
        ListView livContacts = (ListView) findViewById(R.id.liv_contacts);
        livContacts.setAdapter(mContactsAdapter);
        livContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsSave) {
                    // The row position is used as the list index, so it must match the order of
                    // the list handed to the adapter.
                    mSettings.removeSaveContact(position);
                } else {
                    mSettings.removeContact(position);
                }
                saveAndShow();
                // Returning true consumes the long press.
                return true;
            }
        });
        findViewById(R.id.btn_add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, a cancelled pick, and a result without a contact URI.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Asks only for the id and the display name; the getString(0) and getString(1) below
        // follow this projection order.
        Cursor contact = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (contact == null) {
            return;
        }
        try {
            // An empty cursor adds nothing.
            if (contact.moveToFirst()) {
                String id = contact.getString(0);
                // The numbers come from a second query keyed by the id; a contact with no numbers
                // is added with an empty list.
                Contacts picked = new Contacts(contact.getString(1), getPhoneNumbers(id), id);
                if (mIsSave) {
                    mSettings.addSaveContacts(picked);
                } else {
                    mSettings.addContacts(picked);
                }
                saveAndShow();
            }
        } finally {
            // Runs even when adding or saving throws, so the cursor is always closed.
            contact.close();
        }
    }

    /**
     * Collects every number stored for the contact id, in the provider's order and with duplicates
     * kept. The list is empty when there are no numbers or the query returns null.
     */
    private ArrayList<String> getPhoneNumbers(String contactId) {
        ArrayList<String> numbers = new ArrayList<>();
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
            phones.close();
        }
        return numbers;
    }

    /**
     * Saves first, then refreshes. A JSONException from saving is only printed, so the screen
     * still shows the change even when it was not stored.
     */
    private void saveAndShow() {
        try {
            mSettings.save(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContactsAdapter.notifyDataSetChanged();
    }
}
