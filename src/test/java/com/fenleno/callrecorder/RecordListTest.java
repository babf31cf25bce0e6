/*
 * Robolectric tests that launch MainActivity over record files made by writeRecord and check what
 * its All and Saved tabs show and do. They cover row text and icons, taps that start
 * PlayAudioActivity, and the multi-select action mode with save and delete. They also cover the
 * age sweep on load and the dialer button. Each test calls returningUser, writes its records,
 * launches, then reaches a tab's ListView through list(main, tab, rows), whose last argument is
 * the row count the test expects on that tab. Record times are offsets from NOW, so order and age
 * checks do not depend on when the test runs.
 */
package com.fenleno.callrecorder;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.PlayAudioActivity;
import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.ulti.Utilities;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The All and Saved tabs as the main screen hosts them.
 */
public class RecordListTest extends AppTestCase {
    /**
     * Read once when the class loads, so the record times written and the expected date text share
     * one base in every test.
     */
    private static final long NOW = System.currentTimeMillis();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts only the rows laid out on screen, so position maps to a row only while
     * every row is laid out, which holds for the short lists used here.
     */
    private static boolean marked(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.imv_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachTabListsItsRecordsNewestFirstWithTheirDetails() throws Exception {
        // Alice's number is stored with a dash while the records carry bare digits, yet her row
        // shows her name, so the lookup matches the two forms.
        PhoneContacts.add("7", "Alice", photo(), "555-0100");
        returningUser();
        // The arguments are start time, number, saved flag, call type and duration in
        // milliseconds, as RecordRulesTest reads them back. For example, 65000 ms is 65 s, shown
        // as 00:01:05, and 3725000 ms is 3725 s, or 1 h 2 min 5 s, shown as 01:02:05.
        writeRecord(NOW - 60000, "5550100", false, 0, 65000);
        writeRecord(NOW - 1000, "5550199", false, 1, 3725000);
        // This record is saved, so it is listed on the Saved tab only, and the All tab holds two
        // rows, not three.
        writeRecord(NOW - 5000, "5550100", true, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();

        // Newest first: the record at NOW - 1000 comes before the one at NOW - 60000.
        ListView all = list(main, 0, 2);
        View newest = all.getChildAt(0);
        assertEquals("5550199", text(newest, R.id.txvName));
        assertEquals("01:02:05", text(newest, R.id.txvDuration));
        assertEquals("AMR", text(newest, R.id.txv_format));
        assertEquals(Utilities.getDateConvert(NOW - 1000, main), text(newest, R.id.txvStartTime));
        // Call type 1 is drawn with the outcoming icon, and type 0, in the next row, with
        // ic_oncoming.
        assertEquals(R.drawable.outcoming, shadowOf(((ImageView) newest.findViewById(R.id.imv_calltype)).getDrawable()).getCreatedFromResId());
        // An unknown number gets an avatar 48 pixels wide, while Alice's row shows her contact
        // photo, which the assertion below expects to be 5 wide.
        assertEquals(48, ((ImageView) newest.findViewById(R.id.imv_avatar)).getDrawable().getIntrinsicWidth());
        View alice = all.getChildAt(1);
        assertEquals("Alice", text(alice, R.id.txvName));
        assertEquals("00:01:05", text(alice, R.id.txvDuration));
        assertEquals(R.drawable.ic_oncoming, shadowOf(((ImageView) alice.findViewById(R.id.imv_calltype)).getDrawable()).getCreatedFromResId());
        assertEquals(5, ((ImageView) alice.findViewById(R.id.imv_avatar)).getDrawable().getIntrinsicWidth());

        ListView saved = list(main, 1, 1);
        assertEquals("Alice", text(saved.getChildAt(0), R.id.txvName));
        // The tab strip's first child holds the tab titles, and the All title carries that tab's
        // row count in parentheses.
        TextView allTab = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(0);
        assertEquals("All(2)", allTab.getText().toString());
    }

    @Test
    public void aTapOpensThePlayerWithThatRecord() throws Exception {
        returningUser();
        File unsaved = writeRecord(NOW, "5550100", false, 0, 1000);
        File saved = writeRecord(NOW, "5550199", true, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();

        // The click goes through the list's item click listener, and the started intent carries
        // the record as a serializable extra whose path must be the file just written.
        shadowOf(list(main, 0, 1)).performItemClick(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(unsaved.getPath(), ((CallRecord) play.getSerializableExtra(PlayAudioActivity.CALL_RECORD)).getPath());

        // No interstitial is loaded, so the Saved tab's first tap opens the record too.
        shadowOf(list(main, 1, 1)).performItemClick(0);
        assertEquals(saved.getPath(), ((CallRecord) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra(PlayAudioActivity.CALL_RECORD)).getPath());
    }

    @Test
    public void saveMovesTheMarkedRecordsToTheSavedTab() throws Exception {
        returningUser();
        File first = writeRecord(NOW, "5550100", false, 0, 1000);
        writeRecord(NOW - 1000, "5550199", false, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        ListView all = list(main, 0, 2);

        // The action mode starts with nothing marked, so only the tapped row shows its mark
        // afterwards.
        shadowOf(main).clickMenuItem(R.id.action_multi_select);
        shadowOf(all).performItemClick(0);
        // The mark shows up after the click returns, so the check is repeated through waitFor.
        waitFor(() -> marked(all, 0));
        assertFalse(marked(all, 1));
        main.findViewById(R.id.action_save).performClick();

        // Both tabs reload, and one row has moved from All to Saved.
        list(main, 1, 1);
        list(main, 0, 1);
        assertFalse(first.exists());
        // Saving renames the file, changing only its saved flag in the name from _false to _true.
        assertTrue(new File(first.getPath().replace("_false", "_true")).exists());
        assertEquals(main.getString(R.string.save_records_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheMarkedRecords() throws Exception {
        returningUser();
        File first = writeRecord(NOW, "5550100", false, 0, 1000);
        File second = writeRecord(NOW - 1000, "5550199", false, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        ListView all = list(main, 0, 2);

        shadowOf(main).clickMenuItem(R.id.action_select_all);
        waitFor(() -> marked(all, 0) && marked(all, 1));
        // Delete asks first: the file stays on disk until the dialog's positive button is pressed.
        main.findViewById(R.id.action_delete).performClick();
        assertTrue(first.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.ldialog_positive).performClick();

        list(main, 0, 0);
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void aDeleteThatEndsAfterTheScreenIsGoneDoesNotCrash() throws Exception {
        returningUser();
        File saved = writeRecord(NOW, "5550199", true, 0, 1000);
        ActivityController<MainActivity> screen = launch(MainActivity.class);
        MainActivity main = screen.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager now shows Saved, so select all and delete act on the saved record listed
        // there.
        list(main, 1, 1);

        shadowOf(main).clickMenuItem(R.id.action_select_all);
        main.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ldialog_positive).performClick();
        // The file is gone only some time after the click returns, so the test polls for it. The
        // extra 200 ms leaves room for whatever follows the deletion before the screen is torn
        // down.
        while (saved.exists()) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Destroying the activity and then draining the main looper runs any callbacks still
        // queued for it, and the test passes if none of them throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNothingMarkedAToastSaysSoAndTheActionModeEnds() throws Exception {
        returningUser();
        writeRecord(NOW, "5550100", false, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        list(main, 0, 1);

        // The action mode opens with no row marked.
        shadowOf(main).clickMenuItem(R.id.action_multi_select);
        main.findViewById(R.id.action_delete).performClick();
        assertEquals(main.getString(R.string.please_select_records), ShadowToast.getTextOfLatestToast());
        // With nothing marked, no confirm dialog is built, and the action mode closes, which takes
        // the delete button out of the view tree.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> main.findViewById(R.id.action_delete) == null);
    }

    @Test
    public void leavingTheActionModeClearsTheMarks() throws Exception {
        returningUser();
        writeRecord(NOW, "5550100", false, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        ListView all = list(main, 0, 1);

        shadowOf(main).clickMenuItem(R.id.action_select_all);
        waitFor(() -> marked(all, 0));
        // Closing the action mode unmarks the rows, so a later tap plays the record instead of
        // toggling a mark.
        main.findViewById(R.id.action_mode_close_button).performClick();
        waitFor(() -> !marked(all, 0));
        shadowOf(all).performItemClick(0);
        assertEquals(PlayAudioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingAllDeletesUnsavedRecordsOlderThanTheSetting() throws Exception {
        returningUser();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
        long day = 86400000L;
        // Of these records, 21, 21 and 19 days old, only the unsaved 21-day one is swept. The
        // configured limit therefore lies above 19 days and at most 21, and a saved record is kept
        // whatever its age.
        File old = writeRecord(NOW - 21 * day, "5550100", false, 0, 1000);
        File oldSaved = writeRecord(NOW - 21 * day, "5550199", true, 0, 1000);
        File recent = writeRecord(NOW - 19 * day, "5550100", false, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();

        list(main, 0, 1);
        assertFalse(old.exists());
        assertTrue(oldSaved.exists() && recent.exists());
    }

    @Test
    public void theRoundButtonOpensTheDialer() throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        // Waits for the All tab to load with no rows before the button is pressed.
        list(main, 0, 0).getRootView();

        main.findViewById(R.id.fabButton).performClick();
        // ACTION_DIAL opens the dialer without placing a call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }
}
