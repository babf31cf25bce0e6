/*
 * Drives the contact list screen that settings opens from two rows: one for contacts whose calls
 * are recorded, one for contacts whose records are saved. Each test seeds Settings or the
 * PhoneContacts provider and reaches the screen through the main screen's drawer and settings. It
 * then checks the listed names, what Settings holds afterwards, and how Settings matches a dialled
 * number against the listed contacts. The open step must come first, since pick and names act on
 * the screen it returns.
 */
package com.fenleno.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleno.callrecorder.activity.ContactAcitivty;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.SettingsActivity;
import com.fenleno.callrecorder.model.Contacts;
import com.fenleno.callrecorder.model.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ContactAcitivty as the settings open it, for recorded contacts and for saved contacts.
 */
public class ContactsTest extends AppTestCase {

    /**
     * Reaches the screen as a user would: the main screen, then the first drawer item into
     * settings, then the settings row given by row, which decides which of the two lists the
     * screen shows. The last wait has a condition that is always true, so queued main-thread work
     * runs once before the screen is handed back.
     */
    private ContactAcitivty open(int row) throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        shadowOf((ListView) main.findViewById(R.id.navdrawer)).performItemClick(0);
        SettingsActivity settings = follow(main, SettingsActivity.class).get();
        settings.findViewById(row).performClick();
        ContactAcitivty contacts = follow(settings, ContactAcitivty.class).get();
        waitFor(() -> true);
        return contacts;
    }

    /**
     * Taps add, checks that the started intent is a pick from the phone's contacts, then answers
     * it with a contacts URI ending in id, shaped like the picker's own result. The screen
     * resolves that id against PhoneContacts, so the contact must be added there beforehand.
     */
    private static void pick(ContactAcitivty screen, String id) {
        screen.findViewById(R.id.btn_add_contact).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    /**
     * Waits until the list has laid out one child per adapter item, so the names read back cover
     * the whole list and not a partly drawn one.
     */
    private static String[] names(ContactAcitivty screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.liv_contacts);
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.txvName)).getText().toString();
        }
        return names;
    }

    @Test
    public void eachListShowsItsOwnContacts() throws Exception {
        Settings settings = new Settings(app);
        settings.addContacts(new Contacts("Alice", new ArrayList<>(Arrays.asList("5550100")), "7"));
        settings.addSaveContacts(new Contacts("Bob", new ArrayList<>(Arrays.asList("5550199")), "8"));
        settings.save(app);

        // Each row opens its own list: Alice, added as a recorded contact, shows only under one
        // row, and Bob, added as a saved contact, only under the other.
        assertEquals(Arrays.asList("Alice"), Arrays.asList(names(open(R.id.btn_with_contacts))));
        assertEquals(Arrays.asList("Bob"), Arrays.asList(names(open(R.id.btn_contacts_to_save))));
    }

    @Test
    public void aPickedContactIsAddedWithAllItsNumbersOnce() throws Exception {
        PhoneContacts.add("7", "Alice", null, "555-0100", "555-0101");
        ContactAcitivty screen = open(R.id.btn_with_contacts);
        // Picking contact 7 a second time must not add a second entry; the single entry keeps both
        // of its numbers in the order they were added to PhoneContacts.
        pick(screen, "7");
        pick(screen, "7");

        assertEquals(Arrays.asList("Alice"), Arrays.asList(names(screen)));
        Contacts alice = Settings.getSetting(app).getContacts().get(0);
        assertEquals("7", alice.getID());
        assertEquals(Arrays.asList("555-0100", "555-0101"), alice.getmPhoneNumber());
        assertEquals(1, Settings.getSetting(app).getContacts().size());
        // A pick made on the recorded list leaves the saved list empty.
        assertTrue(Settings.getSetting(app).getSaveContacts().isEmpty());
    }

    @Test
    public void aLongPressRemovesAContact() throws Exception {
        Settings settings = new Settings(app);
        settings.addSaveContacts(new Contacts("Alice", new ArrayList<>(Arrays.asList("5550100")), "7"));
        settings.addSaveContacts(new Contacts("Bob", new ArrayList<>(Arrays.asList("5550199")), "8"));
        settings.save(app);
        ContactAcitivty screen = open(R.id.btn_contacts_to_save);
        names(screen);

        ListView list = (ListView) screen.findViewById(R.id.liv_contacts);
        // Calls the long-press listener directly with position 0 (Alice), rather than simulating a
        // touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("Bob"), Arrays.asList(names(screen)));
        assertEquals("Bob", Settings.getSetting(app).getSaveContacts().get(0).getName());
        assertEquals(1, Settings.getSetting(app).getSaveContacts().size());
    }

    @Test
    public void recordingAndSavingFollowTheListedContacts() throws Exception {
        PhoneContacts.add("7", "Alice", null, "5550100", "5550177");
        ContactAcitivty screen = open(R.id.btn_contacts_to_save);
        pick(screen, "7");

        Settings settings = Settings.getSetting(app);
        // The stored 5550100 must also match the same number written as +1 (555) 0100. Because
        // Alice was picked on the saved list only, the same number does not count for recording. A
        // number that is not listed is not saved either.
        assertTrue(settings.isSaveRecord("+1 (555) 0100", app));
        assertFalse(settings.isRecord("5550100", app));
        assertFalse(settings.isSaveRecord("5550199", app));

        // A contact listed by id alone still matches through the phone's contacts.
        settings.addContacts(new Contacts("Alice", new ArrayList<String>(), "7"));
        // 555 0177 is the second number of contact 7 in PhoneContacts, and this Contacts entry
        // holds no numbers of its own.
        assertTrue(settings.isRecord("555 0177", app));
    }
}
