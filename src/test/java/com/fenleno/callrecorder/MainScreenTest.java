/*
 * Exercises MainActivity from launch: the permission prompt, the warning dialog of checkboxes, the
 * two record tabs and their counts, the drawer, the options and action-mode menus, the microphone
 * banner and the rating prompt. Each test first sets what decides which of these appear: granted
 * permissions, stored preferences, saved Settings or record files written beforehand. It then
 * launches and drives the screen through clicks and menu items. The warning and tabs helpers give
 * every test the same way to find the showing warning dialog and the row of tab titles.
 */
package com.fenleno.callrecorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.SettingsActivity;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.ulti.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity as the splash opens it: its dialogs, tabs, drawer, menus and banner.
 */
public class MainScreenTest extends AppTestCase {
    /**
     * The warning dialog's checkboxes in unlocking order. The tests expect a box to be enabled
     * only while the one before it is ticked, and the don't-show-again button only once every box
     * is ticked.
     */
    private static final int[] BOXES = {R.id.chb_country_legal, R.id.chb_muninstall_confirm,
            R.id.chb_more_one_callrecorder, R.id.chb_audio_source, R.id.chb_auto_speaker};

    /**
     * Returns the first shown MaterialDialog that has a custom view and is still showing, or null.
     * ShadowDialog keeps dialogs that were later dismissed, so the isShowing check is what lets a
     * test see that the warning went away.
     */
    private static MaterialDialog warning() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getCustomView() != null && dialog.isShowing()) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The tab strip's first child holds one view per tab, so its child count is the number of tabs
     * and its child i is the title of tab i.
     */
    private static ViewGroup tabs(MainActivity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    @Test
    public void untickingAWarningBoxUnticksAndLocksEveryBoxAfterIt() throws Exception {
        // With every permission granted before launch, the test expects the warning dialog right
        // after launch.
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch(MainActivity.class);
        View dialog = warning().getCustomView();
        View dontShow = dialog.findViewById(R.id.btn_dont_show_again);
        // Before anything is ticked, the second box is locked.
        assertFalse(dialog.findViewById(BOXES[1]).isEnabled());
        for (int box : BOXES) {
            dialog.findViewById(box).performClick();
        }
        assertTrue(dontShow.isEnabled());

        // Unticking the second box clears it and every box after it, while the first stays ticked.
        // The second stays enabled because the first is still ticked, while the third box and the
        // don't-show-again button lock again.
        dialog.findViewById(BOXES[1]).performClick();
        assertTrue(((CheckBox) dialog.findViewById(BOXES[0])).isChecked());
        for (int i = 1; i < BOXES.length; i++) {
            assertFalse(((CheckBox) dialog.findViewById(BOXES[i])).isChecked());
        }
        assertTrue(dialog.findViewById(BOXES[1]).isEnabled());
        assertFalse(dialog.findViewById(BOXES[2]).isEnabled() || dontShow.isEnabled());
    }

    @Test
    public void theWarningComesBackUntilDontShowAgain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch(MainActivity.class);
        // Remind me later only closes the dialog; the next launch shows it again.
        warning().getCustomView().findViewById(R.id.btn_remind_me_later).performClick();
        assertNull(warning());

        launch(MainActivity.class);
        View dialog = warning().getCustomView();
        for (int box : BOXES) {
            dialog.findViewById(box).performClick();
        }
        // Only ticking every box and then pressing don't show again keeps the warning away on the
        // launch after.
        dialog.findViewById(R.id.btn_dont_show_again).performClick();
        assertNull(warning());

        launch(MainActivity.class);
        assertNull(warning());
    }

    @Test
    public void grantingThePermissionsShowsTheTabsAndProbesTheAudioSource() throws Exception {
        // With show_start stored as false and no permissions granted, the latest dialog after
        // launch is the permission prompt. Until it is answered there are no tabs and nothing is
        // stored under Settings.
        Utilities.saveStringToSharedPreferences("false", app, "show_start");
        MainActivity main = launch(MainActivity.class).get();
        assertEquals(0, tabs(main).getChildCount());
        assertEquals("", Utilities.getStringFromSharedPreferences("Settings", app));

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must request the whole PERMISSIONS set in one call.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(PERMISSIONS.length, asked.length);
        shadowOf(app).grantPermissions(asked);
        // The result is delivered by hand. new int[n] is all zeros, which is
        // PackageManager.PERMISSION_GRANTED, so every permission counts as granted.
        main.onRequestPermissionsResult(101, asked, new int[asked.length]);

        // After the grant, the two tabs appear, the probed audio source is VOICE_CALL, the records
        // directory exists under the app's files directory, and the activity stays open.
        assertEquals(2, tabs(main).getChildCount());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, Settings.getSetting(app).getAudioSource());
        assertTrue(new File(app.getFilesDir(), MainActivity.FILE_DIRECTORY).isDirectory());
        assertFalse(main.isFinishing());
    }

    @Test
    public void decliningOrRefusingThePermissionsClosesTheApp() throws Exception {
        Utilities.saveStringToSharedPreferences("false", app, "show_start");
        MainActivity declined = launch(MainActivity.class).get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button on the permission prompt finishes the activity.
        assertTrue(declined.isFinishing());

        MainActivity refused = launch(MainActivity.class).get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // -1 is PackageManager.PERMISSION_DENIED; refusing only the sixth permission while
        // granting the rest is enough to close the app.
        results[5] = -1;
        refused.onRequestPermissionsResult(101, asked, results);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aTapOnATabOrASwipeSwitchesThePageAndTheTitlesCarryTheCounts() throws Exception {
        returningUser();
        // A single record, written as saved, so the titles must read All(0) and Saved(1).
        writeRecord(1000, "5550100", true, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        list(main, 1, 1);
        // The titles change once the lists load, so the test waits for the Saved title before
        // reading the All title.
        waitFor(() -> "Saved(1)".equals(((TextView) tabs(main).getChildAt(1)).getText().toString()));
        assertEquals("All(0)", ((TextView) tabs(main).getChildAt(0)).getText().toString());

        // A tap on a tab title moves the pager at once. The animated switch back is only waited
        // for.
        tabs(main).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, true);
        waitFor(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void theToolbarOpensTheDrawerOfFiveItems() throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Clicks every ImageView child of the toolbar, which is where the navigation button sits,
        // without depending on its position.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // computeScroll advances the drawer's slide, so each poll steps it until the drawer
        // reports open.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        ListView items = (ListView) main.findViewById(R.id.navdrawer);
        // The expected icons and names in drawer order. Each row is built from the adapter and
        // checked for its text and for the drawable resource its icon was created from.
        int[] icons = {R.drawable.ic_settings, R.drawable.ic_privacypolicy, R.drawable.ic_rate, R.drawable.ic_more, R.drawable.ic_share};
        int[] names = {R.string.setting, R.string.privacy_policy, R.string.rate_for_us, R.string.menu_more_apps, R.string.share_this_app};
        assertEquals(5, items.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = items.getAdapter().getView(i, null, items);
            assertEquals(main.getString(names[i]), ((TextView) row.findViewById(R.id.txv_menu_name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imv_menu_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachDrawerItemStartsWhatItNames() throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        ListView items = (ListView) main.findViewById(R.id.navdrawer);
        String[] opened = new String[5];
        for (int i = 0; i < 5; i++) {
            shadowOf(items).performItemClick(i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Item 0 starts an explicit activity, so its class is compared. Item 4 wraps a send
            // intent in EXTRA_INTENT, as a chooser does, so the inner action is compared. The
            // others are compared by their data URI.
            opened[i] = i == 0 ? intent.getComponent().getClassName()
                    : i == 4 ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction() : intent.getDataString();
        }
        assertEquals(SettingsActivity.class.getName(), opened[0]);
        assertEquals("https://vendor.example/terms/privacy-policy", opened[1]);
        assertEquals("market://details?id=com.fenleno.callrecorder", opened[2]);
        assertEquals("market://search?q=pub:Example Publisher", opened[3]);
        assertEquals(Intent.ACTION_SEND, opened[4]);
    }

    @Test
    public void theActionModeActsOnTheCurrentTabAndEndsWithATabSwitch() throws Exception {
        returningUser();
        // One unsaved and one saved record of the same number, so each tab lists one item.
        File unsaved = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        File saved = writeRecord(System.currentTimeMillis(), "5550100", true, 0, 1000);
        MainActivity main = launch(MainActivity.class).get();
        list(main, 0, 1);
        ListView savedList = list(main, 1, 1);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tabs(main).getChildAt(1).performClick();
        // With the Saved tab current, select all enters action mode without a save action. Delete,
        // once confirmed in the dialog, removes only the saved file.
        shadowOf(main).clickMenuItem(R.id.action_select_all);
        assertNull(main.findViewById(R.id.action_save));
        main.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ldialog_positive).performClick();
        list(main, 1, 0);
        assertTrue(unsaved.exists());
        assertFalse(saved.exists());

        // The multi-select item is used again before the tab switch. The test then waits until the
        // delete action has left the screen, which shows the switch ended action mode.
        shadowOf(main).clickMenuItem(R.id.action_multi_select);
        tabs(main).getChildAt(0).performClick();
        waitFor(() -> main.findViewById(R.id.action_delete) == null);
    }

    @Test
    public void theMicrophoneBannerShowsUntilDismissedForGood() throws Exception {
        returningUser();
        Settings settings = Settings.getSetting(app);
        // A saved MIC audio source is what makes the microphone banner show on launch.
        settings.setAudioSource(MediaRecorder.AudioSource.MIC);
        settings.save(app);
        org.robolectric.android.controller.ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity main = controller.get();
        View banner = main.findViewById(R.id.ll_mic_warning);
        assertEquals(View.VISIBLE, banner.getVisibility());

        main.findViewById(R.id.btn_goto_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Hide only lasts until the next resume; don't show again keeps the banner gone across
        // resumes.
        main.findViewById(R.id.btn_hide).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.btn_dont_show_again).performClick();
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theRaterAsksOnceTheAppHasBeenUsedEnough() throws Exception {
        returningUser();
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // Seeds the rater's stored launch count at 4 and its first-launch time at four days ago,
        // so the launch made here shows the rating dialog.
        rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        MainActivity main = launch(MainActivity.class).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the store page for this package. reset clears
        // ShadowAlertDialog's latest dialog, so the final null check sees only what the new launch
        // shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.fenleno.callrecorder", shadowOf(main).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        launch(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
