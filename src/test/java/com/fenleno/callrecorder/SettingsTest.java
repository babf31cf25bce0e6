/*
 * Robolectric tests of the settings screen. open() reaches SettingsActivity as a user does,
 * through the first item of MainActivity's navigation drawer. Tests then click, type and pick
 * spinner entries, and read the outcome back from Settings.getSetting, which returns what
 * save(app) stored. Building a fresh SettingsActivity checks that stored values drive the controls
 * again. Other tests cover the rows that start other screens and the rule tying record-all to
 * stored contacts. They also cover the warning for an audio source marked unsupported, the two
 * ways to close, the Settings round trip and SettingsFragment hosted in a bare FragmentActivity.
 */
package com.fenleno.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenleno.callrecorder.activity.ContactAcitivty;
import com.fenleno.callrecorder.activity.CustomPinActivity;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.SettingsActivity;
import com.fenleno.callrecorder.fragment.SettingsFragment;
import com.fenleno.callrecorder.model.Contacts;
import com.fenleno.callrecorder.model.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingsActivity as the drawer opens it, and SettingsFragment in a host of its own.
 */
public class SettingsTest extends AppTestCase {

    private ActivityController<SettingsActivity> open() throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        shadowOf((ListView) main.findViewById(R.id.navdrawer)).performItemClick(0);
        // follow hands back a controller for the SettingsActivity the drawer tap started, so
        // callers can pause and resume it.
        ActivityController<SettingsActivity> settings = follow(main, SettingsActivity.class);
        // The condition is already true, so this call serves only for what waitFor does before its
        // first check.
        waitFor(() -> true);
        return settings;
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    /**
     * Clicks the view and returns the next intent the screen started, or null if it started none.
     */
    private static Intent started(Activity screen, int click) {
        screen.findViewById(click).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A spinner reports a new selection to its listener later, not within setSelection, so the
     * helper gives waitFor a turn afterwards.
     */
    private static void select(Activity screen, int spinner, int position) throws Exception {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void everyControlSavesAtOnceAndShowsAgainWhenReopened() throws Exception {
        SettingsActivity screen = open().get();
        // The default data folder is vdgRecorder under the app's files directory.
        assertEquals(app.getFilesDir().getPath() + "/vdgRecorder", ((TextView) screen.findViewById(R.id.txv_path)).getText().toString());
        assertTrue(checked(screen, R.id.chb_record_all) && checked(screen, R.id.chb_auto_record));

        // Each click flips one setting and stores it at once: speaker on, notifications off, and
        // auto record off, which also hides the auto-record options.
        screen.findViewById(R.id.btn_automatic_speaker).performClick();
        screen.findViewById(R.id.btn_notifycation).performClick();
        screen.findViewById(R.id.rl_auto_record).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ln_auto_record_settings).getVisibility());
        ((EditText) screen.findViewById(R.id.edt_days)).setText("7");
        ((EditText) screen.findViewById(R.id.edt_days)).setText("seven");
        // The non-numeric "seven" leaves the stored days at 7, the last number typed. Format
        // position 2 is stored as MPEG_4, and source position 0 as MIC.
        select(screen, R.id.spn_format, 2);
        select(screen, R.id.spn_audio_source, 0);

        Settings saved = Settings.getSetting(app);
        assertTrue(saved.isAutoSpeakerOn());
        assertFalse(saved.isIsShowNotifyCation() || saved.isIsAutoRecord());
        assertEquals(7, saved.getDeleteAfterDays());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, saved.getDataFormat());
        assertEquals(MediaRecorder.AudioSource.MIC, saved.getAudioSource());

        // A new instance, built directly rather than through the drawer, must show every value
        // again from storage.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(checked(again, R.id.cb_automatic_speaker));
        assertFalse(checked(again, R.id.cb_notifycation) || checked(again, R.id.chb_auto_record));
        assertEquals(View.GONE, again.findViewById(R.id.ln_auto_record_settings).getVisibility());
        assertEquals("7", ((EditText) again.findViewById(R.id.edt_days)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spn_format)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) again.findViewById(R.id.spn_audio_source)).getSelectedItemPosition());
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        SettingsActivity screen = open().get();
        // Both contact rows open ContactAcitivty, and the is_save extra tells them apart: true for
        // contacts to save, false for contacts to record with.
        Intent saveContacts = started(screen, R.id.btn_contacts_to_save);
        assertEquals(ContactAcitivty.class.getName(), saveContacts.getComponent().getClassName());
        assertTrue(saveContacts.getBooleanExtra("is_save", false));
        assertFalse(started(screen, R.id.btn_with_contacts).getBooleanExtra("is_save", true));
        Intent change = started(screen, R.id.rl_change_password);
        assertEquals(CustomPinActivity.class.getName(), change.getComponent().getClassName());
        // The change-password row asks the PIN screen for type 2, while the fragment test below
        // sees type 0 from the require-password row.
        assertEquals(2, change.getIntExtra("type", -1));
        // The rate row opens the app's store page through a market URI.
        assertEquals("market://details?id=com.fenleno.callrecorder", started(screen, R.id.ll_rate_for_us).getDataString());
    }

    @Test
    public void recordingWithContactsNeedsStoredContacts() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity screen = controller.get();
        // With no contacts stored, this switch shows a toast, opens the contact screen with
        // is_save false and checks the with-contacts box.
        screen.findViewById(R.id.chb_record_all).performClick();
        assertEquals(screen.getString(R.string.please_insert_contact), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(screen).getNextStartedActivity().getBooleanExtra("is_save", true));
        assertTrue(checked(screen, R.id.chb_record_with_contacts));
        // A pause and resume restores record-all, both in the box and in storage, since the
        // contact list is still empty.
        controller.pause().resume();
        assertTrue(checked(screen, R.id.chb_record_all) && Settings.getSetting(app).isRecordAll());

        Settings settings = Settings.getSetting(app);
        settings.addContacts(new Contacts("Alice", new ArrayList<>(Arrays.asList("5550100")), "7"));
        settings.save(app);
        controller.pause().resume();
        // With a contact stored, the switch holds: record-all goes off in the box and in storage,
        // and no contact screen is started.
        screen.findViewById(R.id.chb_record_with_contacts).performClick();
        assertFalse(checked(screen, R.id.chb_record_all) || Settings.getSetting(app).isRecordAll());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSourceThatDidNotRecordIsSavedOnlyOnYes() throws Exception {
        Settings settings = new Settings(app);
        // The source is marked as one that failed to record before the screen opens, which is what
        // triggers the warning below.
        settings.addAudioSourceNotSupported(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        settings.save(app);
        SettingsActivity screen = open().get();

        // Position 2 of the source spinner is VOICE_COMMUNICATION, so picking it brings up a
        // warning naming that source.
        select(screen, R.id.spn_audio_source, 2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.audio_source_warning, screen.getString(R.string.source_voice_communication)),
                dialog.getContentView().getText().toString());
        // The neutral button undoes the pick: the spinner returns to position 1 and VOICE_CALL is
        // stored.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        waitFor(() -> true);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spn_audio_source)).getSelectedItemPosition());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, Settings.getSetting(app).getAudioSource());

        select(screen, R.id.spn_audio_source, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button keeps the pick, so VOICE_COMMUNICATION is stored despite the
        // warning.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, Settings.getSetting(app).getAudioSource());
    }

    @Test
    public void theHomeArrowOrASwipeFromTheLeftEdgeCloses() throws Exception {
        SettingsActivity screen = open().get();
        // android.R.id.home is the action bar's up arrow, and handling it finishes the activity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());

        SettingsActivity swiped = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The touches go to the decor view's first child, the view that reacts to the swipe.
        final ViewGroup panel = (ViewGroup) ((ViewGroup) swiped.getWindow().getDecorView()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The gesture starts 2 pixels from the left edge at y 200 and moves right in 20-pixel
        // steps to x 300. Each event's time in milliseconds equals its x, so the drag takes 300 ms
        // and the lift comes at 320.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 200, 0));
        for (int x = 20; x <= 300; x += 20) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, 300, 200, 0));
        // computeScroll is called on each check to advance the panel's settling scroll by hand,
        // until the activity is finishing.
        waitFor(() -> {
            panel.computeScroll();
            return swiped.isFinishing();
        });
    }

    @Test
    public void settingsRoundTripThroughTheirJson() throws Exception {
        // The stored lists include two numbers for one contact, an empty number list for another
        // and two unsupported sources, so order and emptiness are both checked across save and
        // getSetting.
        Settings settings = new Settings(app);
        settings.addContacts(new Contacts("Alice", new ArrayList<>(Arrays.asList("5550100", "5550101")), "7"));
        settings.addSaveContacts(new Contacts("Bob", new ArrayList<String>(), "8"));
        settings.addAudioSourceNotSupported(1);
        settings.addAudioSourceNotSupported(4);
        settings.setIsRecordAll(false);
        settings.setDataFolderPath("/storage/records");
        settings.save(app);

        Settings read = Settings.getSetting(app);
        assertEquals("/storage/records", read.getDataFolderPath());
        // The unsupported sources come back in the order they were added.
        assertEquals(Arrays.asList(1, 4), read.getListAudioSourceNotSupported());
        assertFalse(read.isRecordAll());
        assertEquals("Alice", read.getContacts().get(0).getName());
        assertEquals(Arrays.asList("5550100", "5550101"), read.getContacts().get(0).getmPhoneNumber());
        assertEquals("8", read.getSaveContacts().get(0).getID());
        // A contact stored with no numbers comes back with an empty list rather than a missing
        // one.
        assertTrue(read.getSaveContacts().get(0).getmPhoneNumber().isEmpty());
    }

    @Test
    public void theFragmentWorksInAHostOfItsOwn() throws Exception {
        Settings settings = new Settings(app);
        // Speaker on is stored before the fragment exists, so the checked box below shows the
        // fragment reads stored settings.
        settings.setAutoSpeakerOn(true);
        settings.save(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and builds its views before returning, so the host can
        // find them on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.newInstance(0)).commitNow();
        assertTrue(checked(host, R.id.cb_automatic_speaker));

        host.findViewById(R.id.btn_notifycation).performClick();
        assertFalse(Settings.getSetting(app).isIsShowNotifyCation());
        host.findViewById(R.id.rl_require_password).performClick();
        // The require-password row starts the PIN screen for a result, with type 0.
        Intent pin = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(0, pin.getIntExtra("type", -1));
        // A cancelled PIN result leaves password protection off, both in the box and in storage.
        shadowOf(host).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertFalse(checked(host, R.id.chb_require_password) || Settings.getSetting(app).isIsRequirePass());
    }
}
